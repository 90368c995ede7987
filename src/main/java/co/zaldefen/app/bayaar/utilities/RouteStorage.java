/*
 * Persists map routes and destination zones under StorageHelper's root directory and restores
 * them, and decodes encoded polylines into coordinates. Each save turns its list into JSON with
 * Gson and writes that one String through Java object serialization. The matching load reads one
 * String back and parses it with a type token of the same shape, so a save and its load must agree
 * on file name and list type. Every save overwrites its file. I/O failures are printed and
 * swallowed, so a missing file leaves the loaders parsing an empty string, which Gson turns into
 * null.
 */
package co.zaldefen.app.bayaar.utilities;

import android.content.Context;

import app.model.Zone;

import com.google.android.gms.maps.model.LatLng;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class RouteStorage {


    // Decodes an encoded polyline string into a list of coordinates.
    public static List<LatLng> decodePolyline(String encodedString) {
        List<LatLng> polyline = new ArrayList<>();

        // Null, empty or whitespace-only input returns an empty list rather than null.
        if (encodedString == null || encodedString.isEmpty() || encodedString.trim().length() <= 0) {
            return polyline;

        }

        int index = 0;
        int len = encodedString.length();
        int lat = 0, lng = 0;

        // Each pass consumes two values, latitude then longitude; a string that ends in the middle
        // of a value makes charAt throw StringIndexOutOfBoundsException.
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Subtracting 63 recovers a 6-bit group: the low five bits carry data, least
                // significant chunk first, and bit 0x20 means another chunk follows.
                b = encodedString.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The lowest bit holds the sign: 'A' gives b=2, result 2, even, so +1; '@' gives b=1,
            // result 1, odd, so ~0 = -1.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            // Values are deltas from the previous point, so lat and lng accumulate across the
            // whole string.
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encodedString.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dln = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dln;

            // Dividing by 1E5 restores five decimal places, so "A@" decodes to a single point
            // (0.00001, -0.00001).
            LatLng pointToAdd = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            polyline.add(pointToAdd);

        }

        return polyline;
    }
    /**
     * Writes the string from converter.toJson as one serialized String into path.route under the
     * storage root, replacing any earlier file. Failures are only printed, so callers get no
     * signal.
     */
    public static void savePath(Context context, ArrayList<List<LatLng>> paths) {

        File root = new StorageHelper(context).getRootDirectory();

        Gson converter = new Gson();
        String convertedJson = converter.toJson(paths);

        // try-with-resources closes the file stream even on failure; closing the
        // ObjectOutputStream flushes the serialized String into it.
        try (FileOutputStream outputStream = new FileOutputStream(root.getAbsoluteFile() + "/path.route")) {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeObject(convertedJson);
            objectOutputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            String m = "savePoints: " + e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same format as savePath for the Zone list, written to destination.point, which
     * loadDestinations reads back.
     */
    public static void saveDestinations(Context context, ArrayList<Zone> points) {

        File root = new StorageHelper(context).getRootDirectory();
        FileOutputStream outputStream;

        Gson converter = new Gson();
        String convertedJson = converter.toJson(points);

        try {
            outputStream = new FileOutputStream(root.getAbsoluteFile() + "/destination.point");
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeObject(convertedJson);
            objectOutputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads path.route as written by savePath; if the file is missing or unreadable, j stays
     * empty.
     */
    public static ArrayList<List<LatLng>> loadPath(Context context){

        File root = new StorageHelper(context).getRootDirectory();
        String j = "";

        try (FileInputStream fileInputStream = new FileInputStream(root.getAbsoluteFile()+"/path.route")) {
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            // The cast holds only for a file written by savePath; any other serialized object
            // throws ClassCastException, which is not caught here.
            j = (String) objectInputStream.readObject();
            objectInputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Gson converter = new Gson();
        // The anonymous TypeToken keeps the nested generic type at runtime, so Gson builds LatLng
        // objects instead of generic maps.
        List<List<LatLng>> paths = converter.fromJson(j,new TypeToken<List<List<LatLng>>>(){}.getType());


        // This cast holds only when converter.fromJson returns an ArrayList or null; any other List type
        // throws ClassCastException.
        return (ArrayList<List<LatLng>>) paths;

    }

    /**
     * Counterpart of saveDestinations; a missing destination.point leaves j empty, the same as in
     * loadPath.
     */
    public static ArrayList<Zone> loadDestinations(Context context){

        File root = new StorageHelper(context).getRootDirectory();
        FileInputStream fileInputStream;
        String j = "";

        try {
            fileInputStream = new FileInputStream(root.getAbsoluteFile()+"/destination.point");
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            j = (String) objectInputStream.readObject();
            objectInputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Gson converter = new Gson();
        // Parses with the same List<Zone> shape that saveDestinations serialized.
        List<Zone> points = converter.fromJson(j,new TypeToken<List<Zone>>(){}.getType());


        return (ArrayList<Zone>) points;

    }


}
