package app.chat.packets;

import android.location.Location;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the track points of a GPX file (the recorded or downloaded track of a trip).
 */
public class GpxParser {

    /**
     * One Location per trkpt, in file order: latitude and longitude from its lat and lon
     * attributes, altitude from its ele child when there is one. Returns null when the file cannot
     * be read or is not well-formed XML; a file without track points gives an empty list.
     */
    public static List<Location> parse(File file) {
        List<Location> locations = new ArrayList<>();
        try (InputStream input = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, null);
            Location location = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("trkpt")) {
                        location = new Location("gpx");
                        location.setLatitude(Double.parseDouble(parser.getAttributeValue(null, "lat")));
                        location.setLongitude(Double.parseDouble(parser.getAttributeValue(null, "lon")));
                    } else if (parser.getName().equals("ele") && location != null) {
                        location.setAltitude(Double.parseDouble(parser.nextText().trim()));
                    }
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("trkpt")) {
                    locations.add(location);
                    location = null;
                }
                event = parser.next();
            }
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            return null;
        }
        return locations;
    }
}
