package unnamed;

import org.fb.Application.ServerApi;

/**
 * The Class MessageThread.
 */
final class MessageThread extends Thread
{
    
    /** The owner. */
    private final ChatScreen owner;
    
    /**
     * Instantiates a new message thread.
     * 
     */
    MessageThread(ChatScreen owner) {
	    this.owner = owner;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Thread#run()
     */
    public final void run()
    {
	ServerApi.sendMessage(owner.lastMessage, ChatScreen.getConversationId(owner));
	owner.lastMessage = null;
    }
}
