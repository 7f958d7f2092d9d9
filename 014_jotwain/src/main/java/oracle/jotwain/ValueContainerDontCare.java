package oracle.jotwain;

/*An AtomicProperty's ValueContainer defines the possible values for the property.
//This is the case where there aren't any possible values.
*/

public class ValueContainerDontCare extends ValueContainer {
}
