/*
 * Lists four image rotation states, with conversion from a stored ordinal and readable names for
 * display.
 */
package oracle.oddc.client.data;

/**
 * <p>
 * Enumeration of the rotation states that can be applied to an image.
 * </p>
 */
public enum RotationEnum {
	NONE, LEFT, RIGHT, FLIP;

	/**
	 * Values out of range fall back to NONE; for example, 3 gives FLIP, but 4 or -1 give NONE.
	 */
	public static RotationEnum fromOrdinal(int nValue) {
		RotationEnum returnEnum = RotationEnum.NONE; // default return value
		for (RotationEnum thisEnum : values()) {
			if (thisEnum.ordinal() == nValue) {
				returnEnum = thisEnum;
				break;
			}
		}

		return returnEnum;
	}
	
	public String toString() {
		String retValue;
		
		switch (this) {
			case NONE:
				retValue = "None";
				break;
			case LEFT:
				retValue = "Left";
				break;
			case RIGHT:
				retValue = "Right";
				break;
			case FLIP:
				retValue = "Flip";
				break;
			default:
				retValue = super.toString();
		}

		return retValue;
	}
}
