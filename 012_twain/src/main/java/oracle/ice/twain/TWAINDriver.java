/*
 * Adapts a TWAIN device, reached through the jotwain Source and SourceManager, to the capture
 * engine's ImageCaptureDriver contract. getCaptureSources wraps every device in a TWAINSource.
 * reserveSource opens the chosen one and stores it in the source field, which every other device
 * method uses, so it must run first; unreserveSource closes it. Settings come in through
 * initSourceSettings (a serialized TWAINState or Properties) and initDefaultSettings (engine
 * defaults, optionally enforced), and go out through getSourceSettings. A capture runs
 * beginCapture to pick file or memory transfer and enable the device, captureImage once per image,
 * and endCapture to disable the device.
 */
package oracle.ice.twain;

import ice.core.ICEDefaultSettings;
import ice.core.ImageCaptureEngine;
import ice.core.ImageCaptureEvent;
import ice.core.ImageCaptureSource;
import ice.core.ImageCaptureSourceCapability;
import ice.driver.ImageCaptureDriver;
import ice.driver.ImageCaptureDriverException;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import oracle.jotwain.BarcodeInfo;
import oracle.jotwain.CapabilityException;
import oracle.jotwain.CapabilityExceptionCapUnsupported;
import oracle.jotwain.Constant;
import oracle.jotwain.InvalidStateException;
import oracle.jotwain.MicrInfo;
import oracle.jotwain.OperationException;
import oracle.jotwain.Source;
import oracle.jotwain.SourceManager;

/**
 * The driver holds one reserved device at a time in source, and the last defaults passed to
 * initDefaultSettings, so a single instance serves one capture session at a time.
 */
public class TWAINDriver implements ImageCaptureDriver {

  private static final String DRIVER_ID = "CAPTURE_TWAIN_DRIVER";
  private static final String DRIVER_VERSION = "1.0.0";
  private static final String DRIVER_NAME = "TWAIN Driver";

  /**
   * Used only as the logger name, so log output is grouped under this class.
   */
  private static final String className = TWAINDriver.class.getName();
  private static final Logger logger = Logger.getLogger(className);

  // classes that make up the stored source settings
  private static final Set<String> SETTINGS_CLASSES = new HashSet<String>(Arrays.asList(
      TWAINState.class.getName(),
      Properties.class.getName(),
      Hashtable.class.getName(),
      String.class.getName(),
      byte[].class.getName()));

  /**
   * The open device. It stays null until reserveSource runs, so any device method called before
   * that fails with a NullPointerException.
   */
  private Source source;
  /**
   * Rebuilt from scratch on every getCaptureSources call, keyed by each TWAINSource's id.
   */
  private Map<String, ImageCaptureSource> twainSources;
  /**
   * Kept from initDefaultSettings and read again by validateScannerSettings. It may be null, in
   * which case no enforcement checks run.
   */
  private ICEDefaultSettings defaultSettings;
  /**
   * Set by beginCapture to the transfer mode it chose, and read by captureImage to decide how each
   * image is acquired.
   */
  private boolean memoryTransfer = true;

  /*
   * ***********************************************************************
   * ************ ImageCaptureDriver implementation **********************
   * ***********************************************************************
   */
  public boolean isImageFormatSupported(ImageCaptureEngine.ImageFormat imageFormat) {
    // Accepts exactly five formats. The three that validateScannerSettings can assign (tiffG4,
    // jpegGray, jpegColor) are all among them; every other format yields false.
    if ((imageFormat == ImageCaptureEngine.ImageFormat.tiffG4)
       || (imageFormat == ImageCaptureEngine.ImageFormat.tiffJpegGray)
       || (imageFormat == ImageCaptureEngine.ImageFormat.tiffJpegColor)
       || (imageFormat == ImageCaptureEngine.ImageFormat.jpegGray)
       || (imageFormat == ImageCaptureEngine.ImageFormat.jpegColor)
       ) {
      return true;
    }
    else
      return false;
  }
  
  /*
   * (non-Javadoc)
   * @see
   * ice.driver.ImageCaptureDriver#configureSource(java.awt.Window, ice.core
   * .ImageCaptureEngine)
   */
  public void configureSource(Window parent, ImageCaptureEngine engine) throws ImageCaptureDriverException {
    // Shows the device's own configuration UI as a modal child of parent. Both TWAIN exception
    // types are rewrapped with their message and cause kept.
    try {
      source.setDoModal(true);
      source.displayUI(parent);
    }
    catch (OperationException e) {
      throw new ImageCaptureDriverException(e.getMessage(), e);
    }
    catch (InvalidStateException e) {
      throw new ImageCaptureDriverException(e.getMessage(), e);
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * ice.driver.ImageCaptureDriver#initSourceSettings(byte[])
   */
  public void initSourceSettings(byte[] bytes) throws ImageCaptureDriverException {
    // A null or empty array is a no-op, so the device keeps its current settings.
    if (bytes != null && bytes.length > 0) {
      try {
        Properties props = null; 
        // resolveClass runs for each class descriptor before it is loaded. Any name outside
        // SETTINGS_CLASSES aborts the read with InvalidClassException, which the IOException
        // handler below turns into an ImageCaptureDriverException.
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
          @Override
          protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            if (!SETTINGS_CLASSES.contains(desc.getName())) {
              throw new InvalidClassException(desc.getName(), "Unexpected class in source settings");
            }
            return super.resolveClass(desc);
          }
        };
        // The stream holds either a TWAINState written by getSourceSettings, or a bare Properties
        // object, which the else branch reads directly.
        Object objSettings = ois.readObject();
        if (objSettings instanceof TWAINState) {
          TWAINState state = (TWAINState)objSettings;

          // load the device specific data
          byte[] customData = state.getDeviceProperties();
          // Device-specific data goes to the device before the named properties below, so those
          // properties are set after it and are applied on top of whatever it configured. A
          // failure here is printed and the remaining settings are still applied.
          if (customData != null && customData.length > 0) {
            try {
              source.setCustomDsData(customData);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          
          // The Properties inside the state hold the same keys that getSourceSettings writes.
          props = state.getDriverProperties();
        }
        else {
          // settings stored as plain Properties
          props = (Properties)objSettings;
        }
        
        // The stream is closed before the device is touched again. Only the in-memory bytes are
        // held, so nothing else is released here.
        ois.close();

        // Each key is applied only when present, inside its own try. A value that fails to parse,
        // or that the device rejects, is skipped silently and the others still apply. For example,
        // "PixelType"="abc" throws NumberFormatException and only that setting is lost.
        if (props.containsKey("FeederEnabled"))
          try {
            source.setFeederEnabled(Boolean.parseBoolean(props.getProperty("FeederEnabled")));
          } catch (Exception e) {};
        if (props.containsKey("DuplexEnabled"))
          try {
            source.setDuplexEnabled(Boolean.parseBoolean(props.getProperty("DuplexEnabled")));
          } catch (Exception e) {};
        if (props.containsKey("AutoFeed"))
          try {
            source.setAutoFeed(Boolean.parseBoolean(props.getProperty("AutoFeed")));
          } catch (Exception e) {};
        if (props.containsKey("AutoScan"))
          try {
            source.setAutoScan(Boolean.parseBoolean(props.getProperty("AutoScan")));
          } catch (Exception e) {};
        // PixelType, BitDepth and Unit are parsed as int; Brightness, Contrast and both
        // resolutions are parsed as float. These match the toString forms getSourceSettings
        // writes.
        if (props.containsKey("PixelType"))
          try {
            source.setPixelType(Integer.parseInt(props.getProperty("PixelType")));
          } catch (Exception e) {};
        if (props.containsKey("BitDepth"))
          try {
            source.setBitDepth(Integer.parseInt(props.getProperty("BitDepth")));
          } catch (Exception e) {};
        if (props.containsKey("Brightness"))
          try {
            source.setBrightness(Float.parseFloat(props.getProperty("Brightness")));
          } catch (Exception e) {};
        if (props.containsKey("Contrast"))
          try {
            source.setContrast(Float.parseFloat(props.getProperty("Contrast")));
          } catch (Exception e) {};
        if (props.containsKey("Unit"))
          try {
            source.setUnit(Integer.parseInt(props.getProperty("Unit")));
          } catch (Exception e) {};
        // Unit is applied before the resolutions, so the resolution values are set after the unit
        // that accompanied them when they were saved.
        if (props.containsKey("XResolution"))
          try {
            source.setXResolution(Float.parseFloat(props.getProperty("XResolution")));
          } catch (Exception e) {};
        if (props.containsKey("YResolution"))
          try {
            source.setYResolution(Float.parseFloat(props.getProperty("YResolution")));
          } catch (Exception e) {};
      }
      catch (IOException e) {
        throw new ImageCaptureDriverException(e.getMessage(), e);
      }
      catch (ClassNotFoundException e) {
        throw new ImageCaptureDriverException(e.getMessage(), e);
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see ice.driver.ImageCaptureDriver#initDefaultSettings(ice.core.ICEDefaultSettings)
   */
  public void initDefaultSettings(ICEDefaultSettings defaultSettings) throws ImageCaptureDriverException {
    // The defaults are stored even when null, so that validateScannerSettings later sees the null
    // and skips enforcement.
    this.defaultSettings = defaultSettings;
    if(defaultSettings == null)
      return;
      
    try {
      // get the default color mode, dpi and bit depth
      ImageCaptureEngine.ColorType colorType = defaultSettings.getColorType();
      // A missing or NotSpecified color type leaves the device's pixel type untouched.
      if ((colorType != null) &&
          (colorType != ImageCaptureEngine.ColorType.NotSpecified)) {
        
        int pixelType = 0;
        // Maps the engine color type to the pixel type value this driver uses elsewhere:
        // BlackAndWhite 0, Gray 1, Color 2. For example, Gray gives 1, which
        // validateScannerSettings and applyFileFormat then test for.
        switch (colorType) {
          case BlackAndWhite:
            pixelType = Constant.TWPT_BW;
            break;
          case Gray:
            pixelType = Constant.TWPT_GRAY;
            break;
          case Color:
            pixelType = Constant.TWPT_RGB;
            break;
          default:
            break;
        }
        
        Boolean colorTypeEnforced = defaultSettings.getColorTypeEnforced();
        // When the value is enforced, the one-element array form is tried first; its failure log
        // calls this restricting the pixel type. A CapabilityException is only logged, and the
        // current value is still set below.
        if (colorTypeEnforced != null && colorTypeEnforced) {
          try {
            source.setPixelType(new int[]{pixelType}, 0, 0);
          } 
          catch (CapabilityException e) {
            logger.log(Level.INFO, "Could not restrict pixel type.", e);
          }
        }
        // The setter is called only when the device's value differs, so an unchanged value causes
        // no device call.
        if (source.getCurrentPixelType() != pixelType)
          source.setPixelType(pixelType);
      }
    
      Integer bitDepth = defaultSettings.getBitDepth();
      if (bitDepth != null) {
        Boolean bitDepthEnforced = defaultSettings.getBitDepthEnforced();
        if (bitDepthEnforced != null && bitDepthEnforced) {
          try {
            // Same pattern as pixel type: an optional restriction to the single value, then a set
            // only when the device's current value differs from the requested one.
            source.setBitDepth(new int[]{bitDepth}, 0, 0);
          }
          catch (CapabilityException e) {
            logger.log(Level.INFO, "Could not restrict bit depth.", e);
          }
        }
        if (source.getCurrentBitDepth() != bitDepth)
          source.setBitDepth(bitDepth.intValue());
      }

      Integer dpi = defaultSettings.getXdpi();
      // A null, zero or negative X dpi is ignored, so the device keeps its own resolution.
      if (dpi != null && dpi > 0) {
        Boolean dpiEnforced = defaultSettings.getXdpiEnforced();
        if (dpiEnforced != null && dpiEnforced) {
          try {
            source.setXResolution(new float[]{dpi}, 0, 0);
          }
          catch (CapabilityException e) {
            logger.log(Level.INFO, "Could not restrict X resolution.", e);
          }
        }
        // The float resolution is compared numerically with the Integer dpi, so 300.0 against 300
        // counts as equal and no set is made.
        if (source.getCurrentXResolution() != dpi)
          source.setXResolution(dpi.intValue());
      }

      // The same dpi variable is reused for the Y axis, under the same rule that only a positive
      // value is applied.
      dpi = defaultSettings.getYdpi();
      if (dpi != null && dpi > 0) {
        Boolean dpiEnforced = defaultSettings.getYdpiEnforced();
        if (dpiEnforced != null && dpiEnforced) {
          try {
            source.setYResolution(new float[]{dpi}, 0, 0);
          }
          catch (CapabilityException e) {
            logger.log(Level.INFO, "Could not restrict Y resolution.", e);
          }
        }
        if (source.getCurrentYResolution() != dpi)
          source.setYResolution(dpi.intValue());
      }
    }
    catch(Exception e) {
      // Any failure other than a logged CapabilityException aborts the rest of the defaults;
      // values already set on the device stay set.
      throw new ImageCaptureDriverException("Error setting scanner default settings.", e);
    }
  }

  /*
   * (non-Javadoc)
   * @see ice.driver.ImageCaptureDriver#getSourceSettings()
   */
  public byte[] getSourceSettings() throws ImageCaptureDriverException {
    Properties props = new Properties();
    byte[] config = null;
    ObjectOutputStream oss = null;

    try {
      // Each value is read in its own try and left out of the properties when the read fails.
      // initSourceSettings then simply finds no key for it and leaves that setting alone.
      props.put("AutoFeed", Boolean.toString(source.getCurrentAutoFeed()));
    }
    catch (Exception e) {
    };
    try {
      props.put("AutoScan", Boolean.toString(source.getCurrentAutoScan()));
    }
    catch (Exception e) {
    };

    // pixel type and bit depth
    try {
      props.put("PixelType", Integer.toString(source.getCurrentPixelType()));
    }
    catch (Exception e) {
    };
    try {
      props.put("BitDepth", Integer.toString(source.getCurrentBitDepth()));
    }
    catch (Exception e) {
    };
    // brightness and contrast
    try {
      props.put("Brightness", Float.toString(source.getCurrentBrightness()));
    }
    catch (Exception e) {
    };
    try {
      props.put("Contrast", Float.toString(source.getCurrentContrast()));
    }
    catch (Exception e) {
    };

    // feeder and duplex enabled states
    try {
      props.put("FeederEnabled", Boolean.toString(source.getCurrentFeederEnabled()));
    }
    catch (Exception e) {
    };
    try {
      // The duplex value is read with getDuplexEnabled, the same getter getSourceCapability uses
      // for duplexEnabled.
      props.put("DuplexEnabled", Boolean.toString(source.getDuplexEnabled()));
    }
    catch (Exception e) {
    };
    
    // units, and resolution
    try {
      props.put("Unit", Integer.toString(source.getCurrentUnit()));
    }
    catch (Exception e) {
    };
    try {
      props.put("XResolution", Float.toString(source.getCurrentXResolution()));
    }
    catch (Exception e) {
    };
    try {
      props.put("YResolution", Float.toString(source.getCurrentYResolution()));
    }
    catch (Exception e) {
    };

    // store out the Device Properties
    byte[] customData = new byte[0];
    // If reading device data fails, an empty array is stored. initSourceSettings skips empty
    // device data, so a round trip then restores only the named properties.
    try {
      customData = source.getCustomDsData();
    }
    catch(Exception e) {
      e.printStackTrace();
    }

    try {
      // Both parts are wrapped in one TWAINState. Its class name is in SETTINGS_CLASSES, so
      // initSourceSettings can read it back.
      TWAINState state = new TWAINState(props, customData);
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      oss = new ObjectOutputStream(data);
      oss.writeObject(state);
      config = data.toByteArray();
    }
    catch (IOException e) {
      throw new ImageCaptureDriverException(e.getMessage(), e);
    }
    finally {
      // The stream is closed in finally whether or not writing succeeded; a close failure is only
      // logged. The array was already taken from the byte stream before closing.
      if (oss != null) {
        try {
          oss.close();
        }
        catch (Exception ex) {
          logger.log(Level.INFO, ex.getMessage(), ex);
        }
      }
    }


    // The result is non-null unless an IOException was thrown above.
    return config;
  }

  /*
   * (non-Javadoc)
   * 
   * @see ice.driver.ImageCaptureDriver#reserveSource(ice.core.ImageCaptureEngine, ice.core.ImageCaptureSource)
   */
  public void reserveSource(ImageCaptureEngine engine, ImageCaptureSource imageCaptureSource) throws ImageCaptureDriverException {
    try {
      // The engine's log level and log file are handed to the SourceManager before the device is
      // opened, so the open itself runs under those settings.
      SourceManager.instance();
      SourceManager.setLogLevel(engine.getLogLevel());
      SourceManager.instance();
      SourceManager.setLogFile(engine.getLogFile());
      // The cast assumes the engine passes back a TWAINSource produced by getCaptureSources; any
      // other type throws ClassCastException, which this method does not wrap.
      TWAINSource twainSource = (TWAINSource)imageCaptureSource;
      this.source = twainSource.getDeviceSource();
      // The device is opened here; every later call on source depends on this having succeeded.
      this.source.open();
    }
    catch (InvalidStateException e) {
      throw new ImageCaptureDriverException(e.getMessage(), e);
    }
    catch (OperationException e) {
      throw new ImageCaptureDriverException(e.getMessage(), e);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see ice.driver.ImageCaptureDriver#unreserveSource()
   */
  public void unreserveSource() {
    // Close failures are only logged, so releasing the device never throws to the engine.
    try {
      source.close();
    }
    catch (InvalidStateException e) {
      logger.log(Level.INFO, e.getMessage());
    }
    catch (OperationException e) {
      logger.log(Level.INFO, e.getMessage());
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * ice.driver.ImageCaptureDriver#setVendorSetting(java.lang.Object,
   * java.lang.Object)
   */
  public void setVendorSetting(Object key, Object value) {
  }

  /*
   * (non-Javadoc)
   * 
   * @see ice.driver.ImageCaptureDriver#getVendorSetting(java.lang.Object)
   */
  public Object getVendorSetting(Object key) {
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see ice.driver.ImageCaptureDriver#isPresent()
   */
  public boolean isPresent() {
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see ice.driver.ImageCaptureDriver#getIcon()
   */
  public ImageIcon getIcon() {
    return null;
  }

  /*
   * (non-Javadoc)
   * @see ice.driver.ImageCaptureDriver#getCaptureSources()
   */
  public Map<String, ImageCaptureSource> getCaptureSources() {
    // The map is replaced on every call. If listing fails partway, the sources added so far are
    // returned and the error is only logged.
    twainSources = new HashMap<String, ImageCaptureSource>();
    Source[] sources;
    try {
      sources = SourceManager.instance().getAllSources();
      for (int count = 0; count < sources.length; count++) {
        TWAINSource source = new TWAINSource(sources[count]);
        // Sources are keyed by id, so two devices that report the same id leave only the later one
        // in the map.
        twainSources.put(source.getSourceId(), source);
      }
    }
    catch (InvalidStateException e) {
      logger.log(Level.INFO, e.getMessage());
    }
    catch (OperationException e) {
      logger.log(Level.INFO, e.getMessage());
    }

    return twainSources;
  }

  @Override
  public String getDriverName() {
    return DRIVER_NAME;
  }

  public String getDriverID() {
    return DRIVER_ID;
  }

  public String getDriverVersion() {
    return DRIVER_VERSION;
  }

  /*
   * (non-Javadoc)
   * 
   * @see ice.driver.ImageCaptureDriver#beginCapture(ice.core.ImageCaptureEvent)
   */
  public void beginCapture(ImageCaptureEvent imageCaptureEvent) throws ImageCaptureDriverException {
    // Memory transfer is the default. File transfer is used only when the engine asks for File
    // mode, the device lists transfer mechanism 1, and applyFileFormat succeeds for the current
    // pixel type.
    boolean scanToMemory = true;
    try {
      // by default, we are going to scan to memory
      ImageCaptureEngine.TransferMode transferMode = imageCaptureEvent.getSource().getTransferMode();
      if (transferMode == ImageCaptureEngine.TransferMode.File) {
        // will scan to file if it is supported
        int[] supportedXferMechs = new int[0];
        boolean fileXferSupported = true;

        // get the supported transfer mechanisms
        try {
          // If the device does not support querying transfer mechanisms at all, the list stays
          // empty and file transfer is ruled out.
          supportedXferMechs = source.getSupportedXferMech();
        }
        catch (CapabilityExceptionCapUnsupported e) {
          fileXferSupported = false;
        }
        // The flag can only be cleared here, never set. With an empty list inArray returns false,
        // so file transfer needs both a successful query and the value 1 in the list.
        fileXferSupported &= inArray(supportedXferMechs, Constant.TWSX_FILE);

        if (fileXferSupported) {
          // check for pixel type
          int pixelType = source.getCurrentPixelType();
          // applyFileFormat has already switched the transfer mechanism to 1 even when it returns
          // false; in that case the memory branch below sets it back to 2.
          if (applyFileFormat(pixelType)) {
            // a file format for current pixel type was applied to scanner
            // set the XFER to happen by file
            scanToMemory = false;
          }
          // else: scanToMemory will default to true
        }
        // else: scanToMemory will default to true
      }

      
    }
    catch (Exception e) {
      // Any device error while choosing the transfer mode ends the capture before the device is
      // enabled.
      throw new ImageCaptureDriverException(e.getMessage(), e);
    }

    // we are going to scan to memory, so set transfer mechanism
    if (scanToMemory) {
      try {
        // Memory transfer uses mechanism 2 with image file format 2 and compression 0, the same
        // defaults applyFileFormat starts from.
        source.setXferMech(Constant.TWSX_MEMORY);

        // A device that does not support file format or compression may still scan to memory, so
        // only those unsupported-capability errors are logged and skipped; any other failure
        // aborts.
        try {
          source.setImageFileFormat(Constant.TWFF_BMP);
        }
        catch (CapabilityExceptionCapUnsupported ce) {
          // ignore and log, since we are scanning to memory
          logger.log(Level.INFO, "Ignoring Image File Format for memory transfer mode", ce);
        }
        try {
          source.setCompression(Constant.TWCP_NONE);
        }
        catch (CapabilityExceptionCapUnsupported ce) {
          // ignore and log, since we are scanning to memory
          logger.log(Level.INFO, "Ignoring Compression Setting for memory transfer mode", ce);
        }
      }
      catch (Exception e) {
        throw new ImageCaptureDriverException(e.getMessage(), e);
      }
    }

    memoryTransfer = scanToMemory;

    // set DPI
    int dpi = 200;
    try {
      dpi = (int)source.getCurrentXResolution();
    } catch (Exception e) {
      dpi = 200;
    }
    imageCaptureEvent.setXdpi(dpi);
    try {
      dpi = (int)source.getCurrentYResolution();
    } catch (Exception e) {
      dpi = 200;
    }
    imageCaptureEvent.setYdpi(dpi);

    try {
      // enable the scanner
      source.setDoModal(true);
      // The device is enabled modally with the event's parent window before validation, so the
      // checks that follow read the settings the device holds after enabling.
      source.enableSource(imageCaptureEvent.getParentWindow());
      
      // validate scanner settings to conform to user settings
      validateScannerSettings(scanToMemory, imageCaptureEvent);

    }
    catch (InvalidStateException e) {
      throw new ImageCaptureDriverException(e.getMessage(), e);
    }
    catch (OperationException e) {
      throw new ImageCaptureDriverException(e.getMessage(), e);
    }
  }

  /**
   * Compares the device's settings after enabling against the enforced defaults and the file
   * format chosen in beginCapture. Each failing check replaces the pending exception, so only the
   * last failure found is reported.
   */
  private void validateScannerSettings(boolean scanToMemory, 
                                       ImageCaptureEvent imageCaptureEvent) throws ImageCaptureDriverException {
    Exception exception = null;
    int currentPixelType = 0;
    try {
      // The pixel type is read once and reused both for the format check and for choosing the
      // event's image format below.
      currentPixelType = source.getCurrentPixelType();
      if(defaultSettings != null && defaultSettings.getColorTypeEnforced() != null && defaultSettings.getColorTypeEnforced()) {
        ImageCaptureEngine.ColorType colorType = defaultSettings.getColorType();
        // For example, enforced Gray with the device reporting pixel type 2 fails here, because
        // Gray requires 1.
        if((colorType == ImageCaptureEngine.ColorType.BlackAndWhite && 
                                                       currentPixelType != Constant.TWPT_BW) || 
           (colorType == ImageCaptureEngine.ColorType.Gray && 
                                                       currentPixelType != Constant.TWPT_GRAY) ||
           (colorType == ImageCaptureEngine.ColorType.Color && 
                                                       currentPixelType != Constant.TWPT_RGB)) {
          exception = new ImageCaptureDriverException("The color type must not be overridden.");
        }
      }
      
      if(defaultSettings != null && defaultSettings.getXdpiEnforced() != null && defaultSettings.getXdpiEnforced()) {
        // Both sides are compared as ints, so a device value of 300.4 passes against 300, while
        // 299.9 truncates to 299 and fails.
        int currentXRes = (int)source.getCurrentXResolution();
        int xdpi = defaultSettings.getXdpi();
        if(currentXRes != xdpi) {
          exception = new ImageCaptureDriverException("The DPI must not be overridden.");
        }
      }

      if(defaultSettings != null && defaultSettings.getYdpiEnforced() != null && defaultSettings.getYdpiEnforced()) {
        int currentYRes = (int)source.getCurrentYResolution();
        int ydpi = defaultSettings.getYdpi();
        if(currentYRes != ydpi) {
          exception = new ImageCaptureDriverException("The DPI must not be overridden.");
        }
      }

      // In file mode, the format and compression must still be the pair applyFileFormat set for
      // this pixel type: 0 and 5 for pixel type 0, and 4 and 6 for pixel types 1 and 2. Any other
      // pixel type never matches, so it always fails in file mode.
      if(!scanToMemory) {  
        int currentFileFormat = source.getCurrentImageFileFormat();
        int currentCompression = source.getCurrentCompression();
        
        // the image format MUST be the same as when the image was scanned
        boolean validFormat = false;
        switch(currentPixelType) {
          case Constant.TWPT_BW: {
            validFormat = (currentFileFormat == Constant.TWFF_TIFF && 
                                           currentCompression == Constant.TWCP_GROUP4);
            break;
          }
          case Constant.TWPT_GRAY: {
            validFormat = (currentFileFormat == Constant.TWFF_JFIF && 
                                           currentCompression == Constant.TWCP_JPEG);
            break;
          }
          case Constant.TWPT_RGB: {
            validFormat = (currentFileFormat == Constant.TWFF_JFIF && 
                                           currentCompression == Constant.TWCP_JPEG);
            break;
          }
          default:
            break;
        }
        if(!validFormat) {
          exception = new ImageCaptureDriverException("The file format conflicts with the specified color format. Please " +
                                                      "re-scan without changing the color type.");
        }
      }
    }
    catch (InvalidStateException e) {
      // Device errors raised during the checks are kept as the pending exception and handled the
      // same way as a failed check.
      exception =e;
    }
    catch (OperationException e) {
      exception =e;
    }

    // On any failure, pending images are discarded and the device is disabled before rethrowing,
    // so the engine does not proceed to captureImage. Errors from this cleanup are ignored so that
    // the original exception is the one reported.
    if(exception != null) {
      try {
        source.abortAllPendingImages();
        source.disableSource();
      } catch(OperationException oe) {
      } catch(InvalidStateException ise) {
      }
      
      // A check failure is rethrown as it is; a TWAIN exception is wrapped with its message and
      // cause.
      if(exception instanceof ImageCaptureDriverException) {
        throw (ImageCaptureDriverException)exception;
      }
      else {
        throw new ImageCaptureDriverException(exception.getMessage(), exception);
      }
    }
    
    if(!scanToMemory) {  
      ImageCaptureEngine.ImageFormat imageFormat = imageCaptureEvent.getImageFormat();
      // An image format the engine has already set on the event is kept. Otherwise it follows the
      // pixel type: 0 gives tiffG4, 1 gives jpegGray, and anything else gives jpegColor.
      if(imageFormat == null) {
        // set the event's image format from the current pixel type rather than current file format
        if(currentPixelType == Constant.TWPT_BW) {
          imageFormat = ImageCaptureEngine.ImageFormat.tiffG4;
        }
        else if(currentPixelType == Constant.TWPT_GRAY) {
          imageFormat = ImageCaptureEngine.ImageFormat.jpegGray;
        }
        else {
          imageFormat = ImageCaptureEngine.ImageFormat.jpegColor;
        }
        imageCaptureEvent.setImageFormat(imageFormat);
      }
    }
  }

  /**
   * Applies format to scanner based on pixel type. Since the formats vary
   * for each pixel type, we apply best formats (e.g. use TIFF G4 for B&W
   * pixel type, and use JFIF with JPEG for Color and Gray pixel type).
   * 
   * @param pixelType The current pixel type.
   * @return true if a supported format and compression for the pixel type were applied.
   * @throws OperationException
   * @throws InvalidStateException
   */
  private boolean applyFileFormat(int pixelType) throws OperationException, InvalidStateException {
    // The defaults (file format 2, compression 0) stay in place for a pixel type outside 0 to 2,
    // and are then checked against the device like any other pair.
    boolean success = true;
    int twainFileFormat = Constant.TWFF_BMP;
    int twainCompression = Constant.TWCP_NONE;

    // apply settings based on pixel type
    switch (pixelType) {
    case Constant.TWPT_BW:
      twainFileFormat = Constant.TWFF_TIFF;
      twainCompression = Constant.TWCP_GROUP4;
      break;
    case Constant.TWPT_GRAY:
      twainFileFormat = Constant.TWFF_JFIF;
      twainCompression = Constant.TWCP_JPEG;
      break;
    case Constant.TWPT_RGB:
      twainFileFormat = Constant.TWFF_JFIF;
      twainCompression = Constant.TWCP_JPEG;
      break;
    default:
      break;
    }
    
    // The transfer mechanism is switched before support is known. A false return leaves it at 1,
    // and beginCapture then resets it on the memory path.
    source.setXferMech(Constant.TWSX_FILE);
    
    int[] imageFileFormats = new int[0];
    
    // see if current pixel type has format support
    try {
      // An empty or unsupported format list gives false, because inArray finds nothing in an empty
      // array.
      imageFileFormats = source.getSupportedImageFileFormat();
      success &= inArray(imageFileFormats, twainFileFormat);
    }
    catch (CapabilityExceptionCapUnsupported e) {
      success = false;
    }

    // The file format is set as soon as it is found to be supported, before compression is
    // checked. A later compression failure therefore leaves this format on the device until
    // beginCapture overwrites it with 2.
    if (success) {
      // scanner supports this file format
      // set it for current pixel type
      source.setImageFileFormat(twainFileFormat);

      // see if current pixel type has compression support
      int[] compressions = new int[0];
      try {
        compressions = source.getSupportedCompression();
        success &= inArray(compressions, twainCompression);
      }
      catch (CapabilityExceptionCapUnsupported e) {
        success = false;
      }
      
      // Both the supported list and the setter itself must accept the compression; an
      // unsupported-capability error from either step gives false.
      if (success) {
        // scanner supports this compression
        // set it for current pixel type
        try {
          source.setCompression(twainCompression);
        }
        catch (CapabilityExceptionCapUnsupported e) {
          success = false;
        }
      }
    }

    return success;
  }

  /*
   * (non-Javadoc)
   * 
   * @see ice.driver.ImageCaptureDriver#preCaptureImage(ice.core.ImageCaptureEvent)
   */
  public void preCaptureImage(ImageCaptureEvent imageCaptureEvent) throws ImageCaptureDriverException {
    // refresh the DPI from the scanner
    try {
      // The dpi values are read again just before each image, replacing the values beginCapture
      // placed on the event. Unlike beginCapture, there is no fallback to 200; a read failure
      // aborts the capture.
      imageCaptureEvent.setYdpi((int)source.getCurrentYResolution());
      imageCaptureEvent.setXdpi((int)source.getCurrentXResolution());
    }
    catch (OperationException e) {
      throw new ImageCaptureDriverException(e.getMessage(), e);
    }
    catch (InvalidStateException e) {
      throw new ImageCaptureDriverException(e.getMessage(), e);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * ice.driver.ImageCaptureDriver#captureImage(ice.core.ImageCaptureEvent)
   */
  public void captureImage(ImageCaptureEvent imageCaptureEvent) throws ImageCaptureDriverException {
    try {
      // With no pending image, nothing is acquired and the event's image file name is cleared
      // instead.
      if (source.hasPendingImages()) {

        // When beginCapture chose memory transfer, the image is acquired into the event.
        // Otherwise it is written to the event's existing image file name.
        if(memoryTransfer) {
          imageCaptureEvent.setImage(source.acquireImage());
        }
        else {
          source.acquireImageFile(imageCaptureEvent.getImageFileName());
        }

        boolean printerEnabled = false;

        // check for printed text
        String[] printedStrings = source
            .getPrintedStrings();
        // Printed strings are copied only when the array is non-empty, so an earlier value on the
        // event is left alone otherwise.
        if (printedStrings != null && printedStrings.length > 0) {
          imageCaptureEvent.setPrinterString(printedStrings);
        }

        // check for barcode
        BarcodeInfo[] barcodeInfos = source
            .getBarcodesDetected();
        // Only null is checked here, so an empty barcode array still sets an empty array on the
        // event.
        if (barcodeInfos != null) {
          String[] barcodes = new String[barcodeInfos.length];
          for (int idx=0;idx<barcodes.length;idx++)
            barcodes[idx] = barcodeInfos[idx].getText();
          
          imageCaptureEvent.setBarcodes(barcodes);
        }

        // check for patch code
        int[] patchCodes = source
            .getPatchCodesDetected();
        // Only the first detected patch code is used, converted by toItemPatchCode.
        if (patchCodes != null && patchCodes.length > 0) {
          imageCaptureEvent.setPatchCode(toItemPatchCode(patchCodes[0]));
        }

        // check for MICR value
        MicrInfo micrInfo = source.getMicrDetected();
        if(micrInfo != null) {
          imageCaptureEvent.setMicrValue(micrInfo.getString());
        }

      }
      else {
        imageCaptureEvent.setImageFileName(null);
      }
    }
    catch (Throwable t) {
      // Throwable is caught, so even runtime errors and errors from the device layer reach the
      // engine as ImageCaptureDriverException.
      throw new ImageCaptureDriverException(t.getMessage(), t);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see ice.driver.ImageCaptureDriver#saveImageFile(ice.core.
   * ImageCaptureEvent)
   */
  public boolean saveImageFile(ImageCaptureEvent imageCaptureEvent) {
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * ice.driver.ImageCaptureDriver#postCaptureImage(ice.core.ImageCaptureEvent)
   */
  public void postCaptureImage(ImageCaptureEvent imageCaptureEvent) {
  }

  /*
   * (non-Javadoc)
   * 
   * @see ice.driver.ImageCaptureDriver#endCapture(ice.core.ImageCaptureEvent)
   */
  public void endCapture(ImageCaptureEvent imageCaptureEvent) {
    try {
      // Ends the session started by beginCapture's enableSource. Failures are printed and not
      // thrown, so endCapture always returns normally.
      source.disableSource();
    }
    catch (OperationException e) {
      e.printStackTrace();
    }
    catch (InvalidStateException e) {
      e.printStackTrace();
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see ice.driver.ImageCaptureDriver#getSourceCapability(ice.core.
   * ImageCaptureEngine.SourceCapability)
   */
  public ImageCaptureSourceCapability getSourceCapability(ImageCaptureEngine.SourceCapability sourceCapability) {
  
    // An unknown capability, or any exception while reading one, returns the capability with its
    // default fields as built here.
    ImageCaptureSourceCapability cap = new ImageCaptureSourceCapability();
    try {
      if (sourceCapability == ImageCaptureEngine.SourceCapability.showUI) {
        cap.setValue(source.isEnableUI());
        cap.setSupported(true);
        cap.setReadable(true);
        cap.setWriteable(true);
      }
      else if (sourceCapability == ImageCaptureEngine.SourceCapability.showUIOnly) {
        // showUIOnly, uiControllable, duplex and paperDetectable are reported as readable but not
        // writeable; setSourceCapability has no branch for them.
        cap.setValue(source.getEnableDSUIOnly());
        cap.setSupported(true);
        cap.setReadable(true);
        cap.setWriteable(false);
      }
      else if (sourceCapability == ImageCaptureEngine.SourceCapability.adf) {
        cap.setValue(source.getCurrentFeederEnabled());
        cap.setSupported(true);
        cap.setReadable(true);
        cap.setWriteable(true);
      }
      else if (sourceCapability == ImageCaptureEngine.SourceCapability.uiControllable) {
        cap.setValue(source.getUIControllable());
        cap.setSupported(true);
        cap.setReadable(true);
        cap.setWriteable(false);
      }
      else if (sourceCapability == ImageCaptureEngine.SourceCapability.duplexEnabled) {
        cap.setValue(source.getDuplexEnabled());
        cap.setSupported(true);
        cap.setReadable(true);
        cap.setWriteable(true);
      }
      else if (sourceCapability == ImageCaptureEngine.SourceCapability.duplex) {
        cap.setValue(source.getDuplex());
        cap.setReadable(true);
        cap.setWriteable(false);
        cap.setSupported(true);
      }
      else if (sourceCapability == ImageCaptureEngine.SourceCapability.paperDetectable) {
        cap.setValue(source.getPaperDetectable());
        cap.setReadable(true);
        cap.setWriteable(false);
        cap.setSupported(true);
      }
      else if (sourceCapability == ImageCaptureEngine.SourceCapability.brightness) {
        cap.setValue(source.getCurrentBrightness());
        cap.setReadable(true);
        cap.setWriteable(true);
        cap.setSupported(true);
      }
      else if (sourceCapability == ImageCaptureEngine.SourceCapability.contrast) {
        cap.setValue(source.getCurrentContrast());
        cap.setReadable(true);
        cap.setWriteable(true);
        cap.setSupported(true);
      }
      else if (sourceCapability == ImageCaptureEngine.SourceCapability.xResolution) {
        cap.setValue(source.getCurrentXResolution());
        cap.setReadable(true);
        cap.setWriteable(true);
        cap.setSupported(true);
      }
      else if (sourceCapability == ImageCaptureEngine.SourceCapability.yResolution) {
        cap.setValue(source.getCurrentYResolution());
        cap.setReadable(true);
        cap.setWriteable(true);
        cap.setSupported(true);
      }
    }
    catch (Exception e) {
      // the capability keeps its default values
    }
    return cap;
  }

  /*
   * (non-Javadoc)
   * 
   * @see ice.driver.ImageCaptureDriver#setSourceCapability(ice.core.
   * ImageCaptureEngine.SourceCapability, java.lang.Object)
   */
  public void setSourceCapability(ImageCaptureEngine.SourceCapability sourceCapability,
      Object capabilityValue) throws ImageCaptureDriverException {
    // A value of the wrong type is ignored without error for every capability except
    // transferCount, which throws. For example, brightness given as a Float does nothing, because
    // only Integer is accepted.
    if (sourceCapability == ImageCaptureEngine.SourceCapability.showUI) {
      if (capabilityValue instanceof Boolean) {
        Boolean value = (Boolean)capabilityValue;
        try {
          source.setEnableUI(value);
        }
        catch (Exception e) {
          throw new ImageCaptureDriverException(e.getMessage(), e);
        }
      }
    }
    else if (sourceCapability == ImageCaptureEngine.SourceCapability.duplexEnabled) {
      if (capabilityValue instanceof Boolean) {
        Boolean value = (Boolean)capabilityValue;
        try {
          source.setDuplexEnabled(value);
        }
        catch (Exception e) {
          throw new ImageCaptureDriverException(e.getMessage(), e);
        }
      }
    }
    else if (sourceCapability == ImageCaptureEngine.SourceCapability.adf) {
      if (capabilityValue instanceof Boolean) {
        Boolean value = (Boolean)capabilityValue;
        try {
          source.setFeederEnabled(value);
        }
        catch (Exception e) {
          throw new ImageCaptureDriverException(e.getMessage(), e);
        }
      }
    }
    else if (sourceCapability == ImageCaptureEngine.SourceCapability.transferCount) {
      // transferCount accepts either a Short or an Integer, widened to int; any other type throws
      // before the device is touched.
      int value = -1;
      if (capabilityValue instanceof Short)
        value = ((Short)capabilityValue).shortValue();
      else if (capabilityValue instanceof Integer)
        value = ((Integer)capabilityValue).intValue();
      else
        throw new ImageCaptureDriverException("Invalid object type passed as value.");

      try {
        source.setTransferCount(value);
      }
      catch (Exception e) {
        throw new ImageCaptureDriverException(e.getMessage(), e);
      }
    }
    else if (sourceCapability == ImageCaptureEngine.SourceCapability.brightness) {
      if (capabilityValue instanceof Integer) {
        Integer value = (Integer)capabilityValue;
        try {
          source.setBrightness(value.intValue());
        }
        catch (Exception e) {
          throw new ImageCaptureDriverException(e.getMessage(), e);
        }
      }
    }
    else if (sourceCapability == ImageCaptureEngine.SourceCapability.contrast) {
      if (capabilityValue instanceof Integer) {
        Integer value = (Integer)capabilityValue;
        try {
          source.setContrast(value.intValue());
        }
        catch (Exception e) {
          throw new ImageCaptureDriverException(e.getMessage(), e);
        }
      }
    }
    else if (sourceCapability == ImageCaptureEngine.SourceCapability.xResolution) {
      // The resolutions must arrive as Float, unlike brightness and contrast, which must be
      // Integer.
      if (capabilityValue instanceof Float) {
        Float value = (Float)capabilityValue;
        try {
          source.setXResolution(value.floatValue());
        }
        catch (Exception e) {
          throw new ImageCaptureDriverException(e.getMessage(), e);
        }
      }
    }
    else if (sourceCapability == ImageCaptureEngine.SourceCapability.yResolution) {
      if (capabilityValue instanceof Float) {
        Float value = (Float)capabilityValue;
        try {
          source.setYResolution(value.floatValue());
        }
        catch (Exception e) {
          throw new ImageCaptureDriverException(e.getMessage(), e);
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see ice.driver.ImageCaptureDriver#isSourceConfigurable()
   */
  public boolean isSourceConfigurable() {
    return false;
  }

  /**
   * A linear search that stops at the first match. An empty array always gives false, which is
   * what the empty-array defaults in beginCapture and applyFileFormat rely on.
   */
  private boolean inArray(int[] intArray, int integer) {
    boolean found = false;
    for (int idx = 0; idx < intArray.length; idx++) {
      if (intArray[idx] == integer) {
        found = true;
        break;
      }
    }
    return found;
  }

  @Override
  public String toString() {
    return DRIVER_NAME;
  }
  
  // maps a TWAIN patch code to the event's patch code; unknown codes map to 0
  private int toItemPatchCode(int twainPatchCode) {
    // Device codes 0 to 5 become 1 to 6 (for example, 3 gives 4), and any other code stays 0.
    int patchCode = 0;
    switch (twainPatchCode) {
    case Constant.TWPCH_PATCH1:
      patchCode = 1;
      break;
    case Constant.TWPCH_PATCH2:
      patchCode = 2;
      break;
    case Constant.TWPCH_PATCH3:
      patchCode = 3;
      break;
    case Constant.TWPCH_PATCH4:
      patchCode = 4;
      break;
    case Constant.TWPCH_PATCH6:
      patchCode = 5;
      break;
    case Constant.TWPCH_PATCHT:
      patchCode = 6;
      break;
    default:
      break;
    }
    return patchCode;
  }
  
}
