// Part of the device stand-in: what a phone offers an app besides its screen. A maps app (a package the
// app can hand "geo:" intents to), the location service's geocoder (it has no map data here, so the
// address it answers is made from the coordinates asked for), pictures read from the files they are, and
// the app's data (shared preferences, databases) kept between runs in the folder -Ddevice.data names.
package device;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PhoneServices {
    static final String MAPS_APP = "com.google.android.apps.maps";

    static PackageInfo mapsApp() {
        PackageInfo maps = new PackageInfo();
        maps.packageName = MAPS_APP;
        return maps;
    }

    /** The geocoder: a place named by its coordinates, to a hundredth and a tenth of a degree and by hemisphere. */
    @Implements(Geocoder.class)
    public static class Places {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Unlike Geocoder, nothing checks that latitude lies in -90..90 and longitude in
            // -180..180, which it answers with IllegalArgumentException; and the address takes the
            // default locale, not the one the Geocoder was made with.
            Address address = new Address(Locale.getDefault());
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setAddressLine(0, String.format(Locale.US, "%.5f %s %.5f %s",
                    Math.abs(latitude), latitude < 0 ? "S" : "N", Math.abs(longitude), longitude < 0 ? "W" : "E"));
            address.setLocality(String.format(Locale.US, "square %.2f/%.2f", latitude, longitude));
            address.setAdminArea(String.format(Locale.US, "area %.1f/%.1f", latitude, longitude));
            address.setCountryName((latitude < 0 ? "south" : "north") + "-" + (longitude < 0 ? "west" : "east"));
            return maxResults < 1 ? Collections.emptyList() : Collections.singletonList(address);
        }
    }

    /** Pictures the app reads through MediaStore are decoded from what the Uri holds. */
    @Implements(MediaStore.Images.Media.class)
    public static class Pictures {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                    ? new FileInputStream(uri.getPath()) : resolver.openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) throw new IOException("not a picture: " + uri);
                return bitmap;
            }
        }
    }

    private static final File KEPT = new File(System.getProperty("device.data", "stubs/device/app-data"));

    private static File[] folders(Application app) {
        return new File[] {new File(app.getDataDir(), "shared_prefs"), app.getDatabasePath("any").getParentFile()};
    }

    /** Puts the kept data where the app looks for it; preferences it already opened are read again. */
    static void restore(Application app) throws IOException {
        for (File folder : folders(app)) {
            File[] kept = new File(KEPT, folder.getName()).listFiles();
            if (kept == null) continue;
            folder.mkdirs();
            for (File file : kept) Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (folder.getName().equals("shared_prefs")) {
                for (File file : kept) app.getSharedPreferences(file.getName().replaceFirst("\\.xml$", ""), Context.MODE_MULTI_PROCESS);
            }
        }
    }

    /** Copies the app's data to the kept folder, as it stands now. */
    static void keep(Application app) throws IOException {
        for (File folder : folders(app)) {
            File copy = new File(KEPT, folder.getName());
            File[] old = copy.listFiles();
            if (old != null) for (File file : old) file.delete();
            File[] files = folder.listFiles();
            if (files == null) continue;
            copy.mkdirs();
            for (File file : files) {
                if (file.isFile()) Files.copy(file.toPath(), new File(copy, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
