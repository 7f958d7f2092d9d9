package ice.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ice.core.ICEException;

import org.junit.jupiter.api.Test;

class EngineRulesTest {

    /** Without a reserved source the engine refuses to capture or change the format. */
    @Test
    void captureNeedsAReservedSource() {
        SPIICEImpl engine = new SPIICEImpl();
        assertEquals(ICEException.ExceptionType.sourceNotReserved,
                assertThrows(ICEException.class, () -> engine.captureImages(null)).getExceptionType());
        assertThrows(ICEException.class, () -> engine.setImageFormat(null));
    }
}
