/*
 * Three small generic holders that keep two, three or four values in final fields, set once by the
 * constructor and read back through positional getters; the classes share no state and no code.
 */
package zendatra.server.libserver.util;

/**
 * Simple immutable tuple types holding two, three or four values.
 */
public class Tuples
{
    /**
     * The fields are final, but the held objects are assigned directly without copying, so a
     * mutable value can still change afterwards; null values are accepted.
     */
    public static final class Pair<A, B>
    {
    
        private final A val0;
        private final B val1;
    
        public Pair(A value0, B value1){
            super();
            this.val0=value0;
            this.val1=value1;
        }
    
        public A getValue0() { return val0; }
    
        public B getValue1() { return val1; }
    
    
    }
    
    /**
     * Like Pair and Quad, this defines no equals or hashCode, so two instances holding equal
     * values compare unequal and act as different map keys.
     */
    public static final class Triplet<A, B, C>
    {

        private final A val0;
        private final B val1;
        private final C val2;

        public Triplet(A value0, B value1, C value2){
            super();
            this.val0=value0;
            this.val1=value1;
            this.val2=value2;
        }

        public A getValue0() { return val0; }

        public B getValue1() { return val1; }

        public C getValue2() { return val2; }


    }

    public static final class Quad<A, B, C, D>
    {

        private final A val0;
        private final B val1;
        private final C val2;
        private final D val3;

        public Quad(A value0, B value1, C value2, D value3){
            super();
            this.val0=value0;
            this.val1=value1;
            this.val2=value2;
            this.val3=value3;
        }

        public A getValue0() { return val0; }

        public B getValue1() { return val1; }

        public C getValue2() { return val2; }

        public D getValue3() { return val3; }


    }
}
