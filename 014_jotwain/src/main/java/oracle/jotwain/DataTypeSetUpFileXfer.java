/*
 * Holds a file name, a format code and a char vRefNum; the no-argument form gives an empty name
 * and zeros.
 */
package oracle.jotwain;

class DataTypeSetUpFileXfer extends DataType
{
	String fileName;
	int format;
	char vRefNum;
	
	DataTypeSetUpFileXfer()
	{
		fileName = new String();
		format = 0;
		vRefNum = 0;
	}
	
	DataTypeSetUpFileXfer(String _filename, int _format, char _vrefnum)
	{
		fileName = _filename;
		format = _format;
		vRefNum = _vrefnum;
	}

}
