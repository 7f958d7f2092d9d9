/*
 * Callback interface the tool bar notifies twice per find: first with the first unit before
 * matching, where it may cancel, then with the result.
 */
package oracle.oddc.client.find;

import java.util.EventListener;

public interface FindListener<E> extends EventListener
{
    /**
     * Method called when the find is beginning, before anything is matched.  Setting the event to cancelled
     * stops the find.
     *
     * @param event The FindEvent event of the beginning of the find
     */
    public void beginFind(FindEvent<E> event);

    /**
     * Method called when a find has finished.  The event data is null if nothing was matched.
     *
     * @param event The FindEvent from which the user can get the data that was found and the matched text
     */
    public void foundMatch(FindEvent<E> event);
}
