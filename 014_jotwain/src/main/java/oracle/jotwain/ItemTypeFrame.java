/*
 * Holds a rectangle as four floats under type code 8, which getTypeRepresentation names "FRAME";
 * DataTypeImageLayout uses it for the transferred region.
 */
package oracle.jotwain;

/**
 * This data type contains four fix32 types,
 * left, top, right, bottom to define a frame or a rectangle.
 */
public class ItemTypeFrame extends  ItemType
{
	float top;
	float bottom;
	float right;
	float left;
	
	/**
	 * Initializes the value of data type 
	 */
	ItemTypeFrame()
	{
		// All four edges keep the float default of 0.
		super(8);
	}
	
	/**
	 * Initializes the value of data type 
	 */
	ItemTypeFrame(float _left, float _top, float _right, float _bottom)
	{
		// The arguments come in left, top, right, bottom order, unlike the field order, so callers
		// must follow the parameter list; nothing checks that left is less than right or that top
		// is less than bottom.
		super(8);
		bottom = _bottom;
		top = _top;
		right = _right;
		left = _left;
	}

	/**
	 * @return Current Bottom 
	 */
	public float getBottom()
    {
        return bottom;
    }

	/**
	 * @param _bottom Sets Bottom value for Frame Item Type
	 */
    public void setBottom(float _bottom)
    {
        this.bottom = _bottom;
    }
    /**
     * @return Top  
     */
    public float getTop()
    {
        return top;
    }
    /**
     * @param _top Top value  
     */
    public void setTop(float _top)
    {
        this.top = _top;
    }
    /**
     * @return Right 
     */
    public float getRight()
    {
        return right;
    }
    /**
     * @param _right Right Value 
     */
    public void setRight(float _right)
    {
        this.right = _right;
    }
    /**
     * @return Left value 
     */
    public float getLeft()
    {
        return left;
    }
    /**
     * @param _left Left Value 
     */
    public void setLeft(float _left)
    {
        this.left = _left;
    }
    
	/**
	 * @return Text Representation String Value  
	 */
    public String toString()
    {
        // Prints the edges as bottom, left, right, top, which is alphabetical order rather than
        // constructor order.
        return "ItemTypeFrame [Bottom=" + bottom +
                ", Left=" + left + ", Right=" + right + ", Top=" + top + "]"; 
    }
	
}
