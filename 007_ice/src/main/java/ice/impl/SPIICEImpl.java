/*
 * Finds drivers with java.util.ServiceLoader when the engine is constructed and stores each one in
 * the drivers map under the name it reports.
 */
package ice.impl;

import ice.driver.ImageCaptureDriver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.ServiceLoader;

public class SPIICEImpl extends AbstractICEImpl {

    public SPIICEImpl() {
        super();
        loadDrivers();
    }

    private synchronized void loadDrivers() {
        // Each load starts from a fresh map.
        drivers = new HashMap<String, ImageCaptureDriver>();
        ServiceLoader<ImageCaptureDriver> loader = ServiceLoader.load(ImageCaptureDriver.class);
        Iterator<ImageCaptureDriver> iterator = loader.iterator();
        while(iterator.hasNext()) {
            ImageCaptureDriver driver = iterator.next();
            // If two drivers report the same name, the one loaded later replaces the earlier one.
            drivers.put(driver.getDriverName(), driver);
        }
    }

}
