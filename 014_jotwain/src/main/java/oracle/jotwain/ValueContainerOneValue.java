/*
 * Holds one ItemType and keeps the inherited itemType code matching it.
 */
package oracle.jotwain;

/*An AtomicProperty's ValueContainer defines the possible values for the property.
//This is the case where there is one value
//I'm not sure what a good name would have been.
*/

public class ValueContainerOneValue extends ValueContainer {

	ItemType item;

	public ValueContainerOneValue(ItemType _item) {
		super(_item.getItemTypeCode(), 5);
		item = _item;
	}

	public ItemType getItem() {
		return item;
	}

	public void setItem(ItemType _item) {
		// A null item throws here, before either field changes.
		itemType = _item.getItemTypeCode();
		item = _item;
	}

}
