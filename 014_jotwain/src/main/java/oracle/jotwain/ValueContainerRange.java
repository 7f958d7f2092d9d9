/*
 * Describes a property whose values run from a minimum to a maximum in steps, with a default and a
 * current value, all held as ItemType objects. Every setter stores its argument as given; nothing
 * here checks that the current or default value lies between min and max or fits the step.
 */
package oracle.jotwain;

/*An AtomicProperty's ValueContainer defines the possible values for the property.
//This is the case where there are a range of values
*/

public class ValueContainerRange extends ValueContainer {

	ItemType minValue;
	ItemType maxValue;
	ItemType stepSize;
	ItemType defaultValue;
	ItemType currentValue;

	/**
	 * The type code is passed in separately and not read from the values, so it need not match
	 * them.
	 */
	public ValueContainerRange(int _itemtype, ItemType _minvalue, ItemType _maxvalue, ItemType _stepsize,
			ItemType _defaultvalue, ItemType _currentvalue) {
		super(_itemtype, 6);
		minValue = _minvalue;
		maxValue = _maxvalue;
		stepSize = _stepsize;
		defaultValue = _defaultvalue;
		currentValue = _currentvalue;
	}

	public ItemType getMin() {
		return minValue;
	}

	public void setMin(ItemType _minValue) {
		minValue = _minValue;
	}

	public ItemType getMax() {
		return maxValue;
	}

	public void setMax(ItemType _maxvalue) {
		maxValue = _maxvalue;
	}

	public ItemType getStepSize() {
		return stepSize;
	}

	public void setStepSize(ItemType _stepSize) {
		stepSize = _stepSize;
	}

	public ItemType getDefault() {
		return defaultValue;
	}

	public void setDefault(ItemType _defaultValue) {
		defaultValue = _defaultValue;
	}

	public ItemType getCurrent() {
		return currentValue;
	}

	public void setCurrent(ItemType _currentValue) {
		currentValue = _currentValue;
	}
}
