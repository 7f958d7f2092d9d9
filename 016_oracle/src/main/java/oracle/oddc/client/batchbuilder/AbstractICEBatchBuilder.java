/*
 * Builds batches by capturing images through the ICE image capture engine. initializeCapture finds
 * the driver whose id equals getDriverId and the source matching getSourceId, then loads the
 * stored settings for that profile, driver and source. configureInput and the capture thread then
 * reserve the source and hand it those saved driver settings plus defaults derived from the client
 * profile. After configuring or capturing they unreserve the source, store the settings it returns
 * in profileSettings and save them. driver, source and profileSettings are shared state that
 * initializeCapture fills, so it must run before either path uses them.
 */
package oracle.oddc.client.batchbuilder;

import ice.core.ICEDefaultSettings;
import ice.core.ICEException;
import ice.core.ImageCaptureAdapter;
import ice.core.ImageCaptureEngine;
import ice.core.ImageCaptureEngine.ColorType;
import ice.core.ImageCaptureEngine.ImageFormat;
import ice.core.ImageCaptureEngine.SourceCapability;
import ice.core.ImageCaptureEngine.TransferMode;
import ice.core.ImageCaptureListener;
import ice.core.ImageCaptureSource;
import ice.core.ImageCaptureSourceCapability;
import ice.driver.ImageCaptureDriver;
import ice.driver.ImageCaptureDriverException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import oracle.oddc.client.CaptureStateManager;
import oracle.oddc.client.ResourceManager;
import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.data.ClientProfile;
import oracle.oddc.client.profile.ProfileSettings;
import oracle.oddc.client.profile.ProfileSettingsManager;

/*
 * Base class for ICE based batch builders.  This implements those functions that are common to them.
 */
public abstract class AbstractICEBatchBuilder extends AbstractBatchBuilder {

   /**
    * Stays null until initializeCapture finds a driver whose id matches getDriverId.
    */
   protected ImageCaptureDriver driver;
   protected ImageCaptureSource source;
   /**
    * When true, the profile's colour, bit depth and dpi are passed as defaults even if the profile
    * does not lock them; they are only marked enforced when the profile prevents override.
    */
   protected boolean forceProfileDefaults;

   /**
    * Holds the driver settings between reservations; each unreserve overwrites its driver settings
    * and they are then saved.
    */
   protected ProfileSettings profileSettings;
   
   protected abstract String getDriverId();
   @Override
   protected abstract String getOperation();
   public abstract String getSourceId();
   
   public ImageCaptureDriver getDriver() {
      return driver;
   }

   public ImageCaptureSource getSource() {
      return source;
   }   

   /**
    * Loads and returns the stored profile settings for the current image capture driver and source.
    * Falls back to empty settings if they cannot be loaded.
    */
   protected ProfileSettings loadProfileSettings() throws BatchBuilderException  {
      try {
         // Keyed by client profile id, driver id and source id, so driver, source and the client
         // profile must already be set.
         byte[] sourceSettings = ProfileSettingsManager.getInstance().loadProfileSettings(getClientProfile().getID(),
               driver.getDriverID(), source.getSourceId());
         profileSettings = ProfileSettings.deserializeFromByteArray(sourceSettings);
      } catch (Exception e) {
         // Any failure, such as missing or unreadable bytes, yields empty settings, so capture
         // still proceeds and the problem is only logged.
         profileSettings = new ProfileSettings();
         String msg = "Error loading capture settings file";
         CaptureStateManager.getErrorManager().logMessage(Level.WARNING, msg, e);
      }
      return profileSettings ;
   }
   
   /**
    * Builds the ICE default settings from the client profile.
    * @return the default ICE settings
    */
   private ICEDefaultSettings createIceDefaultSettings() {
      ICEDefaultSettings settings = new ICEDefaultSettings();
      
      ClientProfile profile = getClientProfile();
      
      // set default image format, which must match color type

      ImageFormat iceImageFormat = null;
      Integer bitDepth = null;
      ColorType colorType = null;
      // Only the three listed colours set values; for any other value colorType and bitDepth stay
      // null and colour is never enforced.
      switch (profile.getDefaultColor()) {
      case BlackAndWhite: {
         iceImageFormat = ImageFormat.tiffG4;
         colorType = ColorType.BlackAndWhite;
         bitDepth = 1;
         break;
      }
      case Gray: {
         iceImageFormat = ImageFormat.tiffJpegGray;
         colorType = ColorType.Gray;
         bitDepth = 8;
         break;
      }
      case Color: {
         iceImageFormat = ImageFormat.tiffJpegColor;
         colorType = ColorType.Color;
         bitDepth = 24;
         break;
      }
      }

      // set color and bit depth defaults
      
      boolean colorEnforced = colorType != null && profile.isPreventDefaultColorOverride();
      // Example: forceProfileDefaults true, override allowed, Gray gives colour Gray and depth 8
      // with neither enforced. With override prevented, the same values are enforced whether or
      // not defaults are forced.
      if (forceProfileDefaults || colorEnforced) {
         settings.setColorType(colorType);
         settings.setBitDepth(bitDepth);
         settings.setColorTypeEnforced(colorEnforced);
         settings.setBitDepthEnforced(colorEnforced);
      }

      // set default xDpi and yDpi
      
      if (forceProfileDefaults || profile.isPreventDefaultDpiOverride()) {
         Integer dpi = profile.getDefaultDpi();
         if (dpi != null) {
            settings.setXdpi(dpi);
            settings.setYdpi(dpi);
            settings.setXdpiEnforced(profile.isPreventDefaultDpiOverride());
            settings.setYdpiEnforced(profile.isPreventDefaultDpiOverride());
         }
      }
      
      return settings;
   }

   public ProfileSettings getProfileSettings() {
      return profileSettings;
   }

   /**
    * Initializes the capture engine, driver and source.
    * 
    * @throws BatchBuilderException if the driver or source cannot be found
    */
   @Override
   protected void initializeCapture() throws BatchBuilderException {
      // Apply the client log level to the capture engine.
      ImageCaptureEngine engine = CaptureStateManager.getImageCaptureEngine();
      engine.setLogLevel(CaptureStateManager.getClientSettings().getLogLevel());

      // Get the driver whose DriverID equals the ID returned by getDriverId()
      Collection<ImageCaptureDriver> drivers = engine.getCaptureDrivers() .values();

      String driverId = getDriverId();
      // The first driver with an equal id wins. A previously found driver is kept if no match is
      // found on a later call.
      for (ImageCaptureDriver thisDriver : drivers) {
         if (thisDriver.getDriverID().equals(driverId)) {
            driver = thisDriver;
            break;
         }
      }

      if(driver != null) {
         // now get the scan source
         String sourceId = getSourceId();
         // The source is looked up in the chosen driver's own source map by id.
         source = driver.getCaptureSources().get(sourceId);

         // 
         // throw a BatchBuilderException if the Capture Source wasn't found
         //
         if (source == null) {
            throw new BatchBuilderException(ResourceManager.getFormattedString( "MSG_ERR_NOSCANSOURCE", sourceId) );
         }
         // Loaded only after both driver and source are known, since the load key uses their ids.
         profileSettings = loadProfileSettings();
         
         configureDriver();
      // 
      // throw a BatchBuilderException if the Capture Driver wasn't found
      // 
      } else {
         throw new BatchBuilderException(ResourceManager.getFormattedString("MSG_ERR_NOSCANINTERFACE", driverId ) );
      }      
   }

   /**
    * Persists under getDriverId and getSourceId, which match the ids used to load because
    * initializeCapture chose the driver and source by those same values. Does nothing when no
    * settings were loaded.
    */
   private void saveProfileSettings() {
      if(profileSettings != null){
         try {
            byte[] sourceSettings = profileSettings.serializeToByteArray();
            // An IOException is reported on the event dispatch thread through invokeAndWait, and
            // the caller waits until that report has run.
            ProfileSettingsManager.getInstance().saveProfileSettings(
                  getClientProfile().getID(), 
                  getDriverId(), 
                  getSourceId(), 
                  sourceSettings);
         } catch (final IOException e) {
            try {
               SwingUtilities.invokeAndWait(new Runnable(){
                  @Override
                  public void run() {
                     String msg = "Error saving capture settings file";
                     CaptureStateManager.getErrorManager().showMessage(getGuiParent(), Level.WARNING, msg, e, true);
                  }
               });
            }catch (Exception e2){
               // Something bad happened
               e2.printStackTrace();
            }
         }
      }
   }
   
   /**
    * Configures ICE scan source, presenting the driver configuration UI
    * if the driver supports showUIOnly.
    * 
    * @param profile the client profile to configure for
    * @throws BatchBuilderException 
    */
   @Override
   public void configureInput(ClientProfile profile) throws BatchBuilderException {
      // The profile must be set first because initializeCapture loads settings keyed by its id.
      setClientProfile(profile);
      initializeCapture();
      boolean sourceReserved = false;
      boolean showUIOnlySupported = false;
      ImageCaptureEngine engine = CaptureStateManager.getImageCaptureEngine();
      
      // set up a temporary image capture listener to handle help links
      ImageCaptureListener listener = new ImageCaptureAdapter() {
         @Override
         public void helpRequest(String helpID) {
           String topicID = null;
           if (helpID.equals("Import Settings")) {
             topicID = "b_before_importing.htm-CHDGHHIE";
           }
           CaptureStateManager.showHelp(topicID);
         }
       };
       
       try {
          engine.addImageCaptureListener(listener);

         // reserve the capture source, pass it settings that were previously returned from unreserveSource(), then configure
         engine.reserveSource(driver, source);
         // Set only after reserveSource returns, so the finally block unreserves only a source
         // that was actually reserved.
         sourceReserved = true;
         driver.initSourceSettings(profileSettings.getIceDriverSettings());

         // query the driver's showUIOnly capability
         ImageCaptureSourceCapability cap = driver.getSourceCapability(SourceCapability.showUIOnly);
         Object capValue = cap.getValue();
         // showUIOnly counts only when the driver reports it supported and its value is a Boolean;
         // otherwise it stays false and the superclass handles configuration.
         if (cap.isSupported() && capValue != null && capValue instanceof Boolean) {
            showUIOnlySupported = (Boolean)capValue;   
         }
         
         // if showUIOnly is supported then we call the driver configure ui
         if (showUIOnlySupported) {
            // pass default settings to driver
            ICEDefaultSettings defaultSettings = createIceDefaultSettings();
            driver.initDefaultSettings(defaultSettings);
            // show driver config ui
            engine.configureSource(getGuiParentFrame());
         }
      } catch (ImageCaptureDriverException e) {
         throw new BatchBuilderException(e);
      } finally {
         // Removed on every path, including a thrown driver exception, so the temporary help
         // listener never outlives this call.
         engine.removeImageCaptureListener(listener);
         if(sourceReserved){
            try {
               // remember scanner settings
               profileSettings.setIceDriverSettings(engine.unreserveSource());
            } catch (Exception e) {
               throw new BatchBuilderException(e);
            }
         }
      }
      // Settings are saved only when the driver's own configuration UI was shown.
      if (showUIOnlySupported) {
         // save settings for source
         saveProfileSettings();
      } else {
         super.configureInput(profile);
      }
   }
   
   @Override
   protected ImageCaptureThread createImageCaptureThread(CaptureDocumentPage pageReference, int nextItemId) {
      // Each call creates a new capture thread bound to the given page and next item id.
      return new ICEImageCaptureThread(pageReference, nextItemId);
   }
   
   public void setForceProfileDefaults(boolean applyProfileDefaults) {
      this.forceProfileDefaults = applyProfileDefaults;
   }
   
   public boolean isForceProfileDefaults() {
      return this.forceProfileDefaults;
   }   
   
   /**
    * The image format is chosen from the profile's default colour. Color maps to jpegColor here,
    * and any other colour returns null.
    */
   protected ImageFormat getDefaultIceImageFormat(ICEDefaultSettings defaultSettings) throws ICEException {
      ImageFormat iceImageFormat = null;

      // Image format must match color profile
      switch (getClientProfile().getDefaultColor()) {
         case BlackAndWhite:  
            iceImageFormat = ImageFormat.tiffG4; 
            break;
         case Gray:           
            iceImageFormat = ImageFormat.tiffJpegGray; 
            break;
         case Color:          
            iceImageFormat = ImageFormat.jpegColor;
            break;  
      }      
      
      return iceImageFormat;
   }   


   /* **************************************************************
    * This inner class represents a thread used to
    * capture images from the selected scanner.
    */
   protected class ICEImageCaptureThread extends ImageCaptureThread {

      /**
       * Holds an error from captureImages so the processing display can be turned off before the
       * error is rethrown.
       */
      private Exception captureImagesException;
      /**
       * Written by the prompt runnable on the event dispatch thread and read by this thread after
       * invokeAndWait returns, which orders the two.
       */
      private boolean continueScanning;
      
      private ICEImageCaptureThread(CaptureDocumentPage pageReference, int nextItemId) {
         super(pageReference, nextItemId);
      }   

      /**
       * The configuration and capturing of images
       * from the specified scan source, repeated while the user
       * chooses to continue scanning.
       */
      @Override
      protected void process( ImageCaptureListener listener ){
         // Each pass reserves the source, applies saved and default settings, captures, unreserves
         // and saves, then asks whether to scan again.
         continueScanning = true;
         ImageCaptureEngine engine = CaptureStateManager.getImageCaptureEngine();
         while(continueScanning){
            engine.addImageCaptureListener(listener);
            try{
               try{
                  // reserve the source, pass it settings that 
                  //were previously returned from unreserveSource(),
                  //then configure
                  engine.reserveSource(driver, source);
                  driver.initSourceSettings(profileSettings.getIceDriverSettings());
   
                  // pass default settings to driver
                  ICEDefaultSettings defaultSettings = createIceDefaultSettings();
                  driver.initDefaultSettings(defaultSettings);   
                  // configure the Transfer Mode. Default TransferMode = File
                  TransferMode xferMode = ImageCaptureEngine.TransferMode.File;
                  // Memory transfer is used when the client forbids file-mode transfer or when
                  // configuration is allowed; otherwise images arrive as files.
                  if( CaptureStateManager.getClientSettings().isPreventFileModeTransfer()|| isAllowConfiguration() ) {
                     xferMode = ImageCaptureEngine.TransferMode.Memory;
                  }
                  engine.setTransferMode( xferMode );
   
                  // configure the showUI
                  try {
                     // Capability failures here and below are ignored, so a driver lacking showUI,
                     // transferCount, brightness or contrast still scans with its own values.
                     getDriver().setSourceCapability(SourceCapability.showUI, isAllowConfiguration());
                  } catch (ImageCaptureDriverException e) {}
   
                  // configure the Tranfer Count
                  // This will scan no more than pagesToScan amount of pages
                  try {
                     // pagesToScan caps how many pages one pass transfers.
                     driver.setSourceCapability(SourceCapability.transferCount,  pagesToScan);
                  } catch (ImageCaptureDriverException e) {}
   
                  // apply brightness and contrast (if enabled)
                  if( getClientProfile().getApplyBrightness() ){
                     try {
                        driver.setSourceCapability(SourceCapability.brightness,  getClientProfile().getBrightness());
                     } catch (ImageCaptureDriverException e) {}
                     try {
                        driver.setSourceCapability(SourceCapability.contrast,    getClientProfile().getContrast());
                     } catch (ImageCaptureDriverException e) {}
                  }
   
                  // setup default image format and sizes
                  engine.setImageFormat( getDefaultIceImageFormat(defaultSettings) );      
                  engine.setMaxSourceFileLength(getClientProfile().getMaxSourceFileLength());
                  engine.setSourceFileLengthUnit(getClientProfile().getSourceFileLengthUnit());
   
                  //initiate the transfer; status displays during the transfer
                  captureImagesException = null;
                  try{
                     // The status text and processing flag are set just before the blocking
                     // captureImages call and cleared right after it, whether it succeeds or
                     // fails.
                     glassPane.setText(getOperation()+"...");
                     glassPane.setProcessing(true);
                     engine.captureImages(getGuiParentFrame());
                  }catch(Exception e){
                     // The captureImages method throws exceptions on errors during an image transfer
                     captureImagesException = e;
                  }
                  System.out.println("Done scanning");
   
                  // Image transfer is complete, stop displaying processing status
                  glassPane.setProcessing(false);
                  
                  // throw the captureImagesException if caught earlier
                  if( captureImagesException != null ){
                     // Rethrown into the outer catch, which shows the capture error and stops the
                     // loop.
                     throw captureImagesException;
                  }
               }catch(final Exception ex){
                  try{
                     SwingUtilities.invokeAndWait(new Runnable(){
                        @Override
                        public void run() {
                           String msg = ResourceManager.getString( "MSG_ERR_IMAGECAPTURE");
                           CaptureStateManager.getErrorManager().showMessage(getGuiParent(), Level.WARNING, msg, ex, true );
                        }
                     });
                  }catch (Exception e2){
                     // Something bad happened
                     e2.printStackTrace();
                  }
                  // After an error no further pass runs, because the prompt below can only keep
                  // continueScanning false.
                  continueScanning = false;
               }            
            }finally{
               engine.removeImageCaptureListener(listener);
               // close the scanner - saving its settings for 'show scanner dialog' later
               try{
                  // Runs after every pass, even a failed one, so the source is released and its
                  // settings saved. Throwable is caught so a failure here does not end the thread.
                  profileSettings.setIceDriverSettings(engine.unreserveSource());
                  saveProfileSettings();
               } catch (Throwable t){
                  t.printStackTrace();
               }
            }
            // Scanning of batch is complete. Prompt to continue scanning
            try {
               SwingUtilities.invokeAndWait(new Runnable(){
                  @Override
                  public void run() {
                     // Because & evaluates both sides, the dialog appears whenever prompting is
                     // enabled. The loop continues only if continueScanning was already true and
                     // the user answers Yes.
                     continueScanning = continueScanning & (CaptureStateManager.getClientSettings().isPromptToContinueScanning() &&
                     JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(getGuiParent(),
                           ResourceManager.getFormattedString("MSG_SCANNERCONTINUE", currentBatch.getBatchName()),
                           ResourceManager.getString( "MSG_SCANNEREMPTY" ),
                           JOptionPane.YES_NO_OPTION,
                           JOptionPane.QUESTION_MESSAGE ) );
                  }
               });
            } catch (InterruptedException e) {
               Thread.currentThread().interrupt();
               continueScanning = false;
            } catch (InvocationTargetException e) {
               continueScanning = false;
            }
         }
      }

      @Override
      public boolean isDuplexScanning(){
         // Reports false unless the driver supports the duplexEnabled capability; otherwise
         // returns that capability's value as a Boolean.
         boolean duplexEnabled = false;
         ImageCaptureSourceCapability cap = driver.getSourceCapability(
               ImageCaptureEngine.SourceCapability.duplexEnabled);
         if( cap.isSupported() ){
            duplexEnabled = (Boolean)cap.getValue();
         }
         return duplexEnabled;
      }
   }
}
