/*
 * Event passed to find listeners: the tool bar is the source, data is the current find unit or
 * null, text is the matched text, and cancel lets a beginFind listener stop the search.
 */
package oracle.oddc.client.find;

import java.util.EventObject;

public class FindEvent<E> extends EventObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Not serialized; a deserialized event has null data.
     */
    private transient E data;
    private String text;
    private boolean cancel;

    public FindEvent(Object object)
    {
        this(object, null);
    }

    public FindEvent(Object object, E data)
    {
        super(object);
        setData(data);
        setCancel(false);
    }

    public void setData(E data)
    {
        this.data = data;
    }

    public E getData()
    {
        return data;
    }

    public void setCancel(boolean cancel)
    {
        this.cancel = cancel;
    }

    public boolean isCancel()
    {
        return cancel;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }
}
