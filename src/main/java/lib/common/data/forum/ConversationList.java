/*
 * One page of conversations, with the server's total across all pages.
 */
package lib.common.data.forum;

import java.util.ArrayList;
import java.util.List;

public class ConversationList {
    public int totalCount;
    public List<Conversation> conversations = new ArrayList<Conversation>();
}
