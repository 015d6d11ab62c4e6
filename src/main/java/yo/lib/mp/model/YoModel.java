package yo.lib.mp.model;

import location.LocationManager;

/** The app's model: its parts are read as YoModel.x or through AppRuntime.getModel().getX(). */
public class YoModel {
    public static final LocationManager locationManager = new LocationManager();

    public LocationManager getLocationManager() {
        return locationManager;
    }
}
