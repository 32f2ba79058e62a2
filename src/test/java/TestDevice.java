/*
 * Builds MicroEmulator's headless device once per JVM. It sets up a context with a no-UI display
 * and J2SE input, display and fonts. An emulator serves app properties from props, keeps records
 * in memory, stores platform requests in requestedUrl and notes destruction in destroyed. The
 * record store, the device, the MIDlet and the game canvas are then set up in that order.
 */
import java.io.InputStream;
import java.util.Properties;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** MicroEmulator's headless device for tests, as org.microemu.app.Headless sets it up, with the JAD in props. */
final class TestDevice {
	static final Properties props = new Properties();
	/**
	 * Kept in memory for the whole JVM, so saved data carries across tests.
	 */
	static RecordStoreManager records = new MemoryRecordStoreManager();
	static String requestedUrl;
	static boolean destroyed;

	static void init() throws Exception {
		// The guard makes repeat calls do nothing. Changes to props still apply, because
		// getAppProperty reads them on each call.
		if (GameEngine.midlet != null) {
			return;
		}
		EmulatorContext context = new EmulatorContext() {
			private DisplayComponent displayComponent = new NoUiDisplayComponent();
			private InputMethod inputMethod = new J2SEInputMethod();
			private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			public InputStream getResourceAsStream(String name) {
				return TestDevice.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				// Both platformRequest versions record the URL and report false.
				requestedUrl = url;
				return false;
			}
		};
		MIDletBridge.setMicroEmulator(new MicroEmulator() {
			public RecordStoreManager getRecordStoreManager() {
				return records;
			}

			public Launcher getLauncher() {
				return null;
			}

			public String getAppProperty(String key) {
				return props.getProperty(key);
			}

			public InputStream getResourceAsStream(String name) {
				return TestDevice.class.getResourceAsStream(name);
			}

			public void notifyDestroyed(MIDletContext midletContext) {
				destroyed = true;
			}

			public void destroyMIDletContext(MIDletContext midletContext) {
			}

			public int checkPermission(String permission) {
				// Each permission check answers 1.
				return 1;
			}

			public boolean platformRequest(String url) {
				requestedUrl = url;
				return false;
			}
		});
		// The store is bound to the emulator only after MIDletBridge holds it.
		records.init(MIDletBridge.getMicroEmulator());
		DeviceFactory.setDevice(DeviceImpl.create(context, TestDevice.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
		DINER3DLX midlet = new DINER3DLX();
		MIDletBridge.setCurrentMIDlet(midlet);
		// Setting GameEngine.midlet is what later calls to init return early on; the canvas is
		// made only after the MIDlet is current.
		GameEngine.midlet = midlet;
		GameEngine.initCanvas();
	}
}
