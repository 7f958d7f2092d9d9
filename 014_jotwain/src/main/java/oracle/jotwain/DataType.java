package oracle.jotwain;

/**
 * Class to be extended for creating new Data Type 
 */
public abstract class DataType
{

}
