package lib.common.data.forum;

public class Forum {
    public String id;
    public String name;
    /**
     * "-1" for a top-level forum.
     */
    public String parentId;
    /**
     * A category: it holds sub-forums and no topics.
     */
    public boolean isSubOnly;
    public boolean hasNewPost;
}
