package lib.common.data.forum;

import java.util.Date;
import java.util.HashMap;

public class Conversation {
    public String conversationId;
    public String title;
    public String authorName;
    public Date date;
    /**
     * Keyed by author name; each entry is the server's struct with icon_url and username (bytes).
     */
    public HashMap<String, Object> userInfo;
}
