package oracle.jotwain;

/**
 * Holds show and modal flags plus a parent handle for the source's user interface.
 */
class DataTypeUserInterface extends DataType
{
	char showUI;
	char modalUI;
	long hParent;
	
	DataTypeUserInterface()
	{
		showUI = 0;
		modalUI = 0;
		hParent = 0;
	}
	
	DataTypeUserInterface(boolean showui, boolean modalui, long hparent)
	{
		// Each boolean becomes char 1 or 0.
		showUI = (char)(showui ? 1 : 0);
		modalUI = (char)(modalui ? 1 : 0);
		hParent = hparent;
	}
	
}
