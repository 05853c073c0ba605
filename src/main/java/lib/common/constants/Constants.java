package lib.common.constants;

public class Constants {

    /**
     * What a topic list shows; ForumTopicFragment reads it from ARG_DISPLAY_MODE.
     */
    public enum DisplayMode {
        Browse, Subscribed, Participated, Unread, Timeline, StartedBy, RepliedBy, Search
    }

    /**
     * Screens reported to analytics.
     */
    public enum Screen {
        FeedArticleView
    }
}
