/*
 * Builds an AvgImage from an XML vector-image description. Raw resource bytes are read into a
 * string and walked with an XmlPullParser. Each start tag's attributes are copied into a reusable
 * map and dispatched by tag name, which creates graphical states, path segments, transformations
 * and animation frames. The open path and the open transformation list are kept in static fields:
 * their start tags set them and their end tags clear them, so child tags attach to the most recent
 * open parent. Because these fields are static, every call of the parser shares them.
 */
package se.synenia.media.reader.avg;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AvgParser
{
    private final static String TAG = AvgParser.class.getSimpleName();
    /**
     * Returned by toPoint for missing or malformed coordinates, and it is the same instance each
     * time.
     */
    private final static Point sDefaultPoint = new Point(0, 0);
    /**
     * The path whose start tag was seen most recently and whose end tag has not been; rect,
     * rounded_rect, circle, line_to, cubic_to and svg_path tags add their segments to it.
     */
    private static Path sPath;
	/**
	 * The transformation list opened by the latest transformations tag; t tags append to it, and
	 * they are skipped while it is null.
	 */
	private static Transformations sTransformations;

	/**
	 * Reads the whole resource into memory 1024 bytes at a time and decodes it with the platform
	 * default charset through ByteArrayOutputStream.toString. The resource name is passed on only
	 * for log messages, and null is returned if reading fails.
	 */
	public static AvgImage createFromRawResourceId(Resources res, int resourceId)
	{
		try
		{
			InputStream input = res.openRawResource(resourceId);

            ByteArrayOutputStream output = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int n;
            while ((n = input.read(buffer)) > 0)
            	output.write(buffer, 0, n);

            String resourceName = res.getResourceName(resourceId);
            return createFromXml(output.toString(), resourceName);
		}
		catch (IOException e)
		{
			Log.e(TAG, e.getMessage(), e);
		}

		return null;
	}

	/**
	 * Returns null on any XML or IO error, so a partly built image is never returned.
	 */
	public static AvgImage createFromXml(String xmlContents, String resourceName)
	{
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xmlContents));

			// The map is reused for every start tag and cleared each time, so one tag's attributes
			// cannot appear on the next tag; startTag reads the values out at once and keeps no
			// reference to the map.
			Map<String, String> attributes = new HashMap<String, String>();

			AvgImage image = new AvgImage();

			for (int eventType = parser.getEventType();
				 eventType != XmlPullParser.END_DOCUMENT;
				 eventType = parser.next())
			{
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						attributes.clear();

						int attributeCount = parser.getAttributeCount();
						for (int i=0;i<attributeCount;i++)
							attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));

						startTag(parser.getName(), attributes, image, resourceName);
						break;

					// Text and other events are ignored, because all data comes from attributes.
					case XmlPullParser.END_TAG:
						endTag(parser.getName());
				}
			}

			return image;
		}
		catch (XmlPullParserException e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
		catch (IOException e)
		{
			Log.e(TAG, e.getMessage(), e);
		}

        return null;
	}

	/**
	 * Clearing the open parent on its end tag makes later t, line_to and cubic_to tags outside
	 * that parent hit the null checks in startTag and be skipped.
	 */
	private static void endTag(String name)
	{
		if (name.equals("transformations"))
			sTransformations = null;
		else
			if (name.equals("path"))
				sPath = null;
	}

	/**
	 * Parses a hex color with an optional leading '#' into an ARGB int; any input shorter than two
	 * characters gives black.
	 */
	private static int fromHtml(String hex)
	{
		if (hex.length() < 2)
			return Color.BLACK;

		String substr = hex.substring(0, 1);

		if (substr.compareTo("#") == 0)
			hex = hex.substring(1, hex.length());

		// Odd lengths are padded on the right, so "#ABC" becomes "ABC0", which parses as green
		// 0xAB and blue 0xC0 on an opaque, red-free color.
		if (hex.length() % 2 != 0)
			hex = hex.concat("0");

		int alpha = 255;
		int red = 0, green = 0, blue = 0;
		int i = 0;

		// The digit count decides which channels are present, read left to right: 8 or more digits
		// give ARGB, 6 give RGB with alpha 255, 4 give green and blue, and 2 give blue only;
		// digits past the eighth are ignored.
		if (hex.length() >= 8)
		{
			alpha = hexToInt(hex.substring(i, i+2));
			i += 2;
		}

		if (hex.length() >= 6)
		{
			red = hexToInt(hex.substring(i, i+2));
			i += 2;
		}

		if (hex.length() >= 4)
		{
			green = hexToInt(hex.substring(i, i+2));
			i += 2;
		}

		if (hex.length() >= 2)
			blue = hexToInt(hex.substring(i, i+2));

		// For example, "#FF0000" gives alpha 255, red 255, green 0 and blue 0, which is
		// 0xFFFF0000.
		return (alpha << 24) | (red << 16) | (green << 8) | blue;
	}

	private static String getAttribute(String name, Map<String, String> attributes, String defaultValue)
	{
		String value = attributes.get(name);

		if (value != null)
			return value;

		return defaultValue;
	}

	/**
	 * A value that cannot be parsed is logged, and the default is returned just as for a missing
	 * attribute.
	 */
	private static double getAttributeDouble(String name, Map<String, String> attributes, double defaultValue)
	{
		String value = attributes.get(name);

		if (value != null)
		{
			try
			{
				return Double.valueOf(value);
			}
			catch (NumberFormatException e)
			{
				Log.e(TAG, e.getMessage(), e);
			}
		}

		return defaultValue;
	}

	private static int getAttributeInt(String name, Map<String, String> attributes, int defaultValue)
	{
		String value = attributes.get(name);

		if (value != null)
		{
			try
			{
				return Integer.valueOf(value);
			}
			catch (NumberFormatException e)
			{
				Log.e(TAG, e.getMessage(), e);
			}
		}

		return defaultValue;
	}

	/**
	 * Any character that is not a hex digit counts as 0, so "G1" parses as 1.
	 */
	private static int hexCharToInt(char c)
	{
		if (c >= '0' && c <= '9')
			return c - '0';
		if (c >= 'a' && c <= 'f')
			return c - 'a' + 10;
		if (c >= 'A' && c <= 'F')
			return c - 'A' + 10;
		else
			return 0;
	}

	/**
	 * Accumulates one hex digit per 4-bit shift; for example, "FF" gives 15 * 16 + 15 = 255.
	 */
	private static int hexToInt(String hex)
	{
		int v = 0;

		for (int i=0;i<hex.length();i++)
			v = (v << 4) + hexCharToInt(hex.charAt(i));

		return v;
	}

	private static void startTag(String name, Map<String, String> attributes, AvgImage image, String resourceName)
	{
		switch (name)
		{
			case "geometry":
				break;

			case "transformations":
				sTransformations = new Transformations();
                image.addGraphicalState(sTransformations);
				break;

			case "path_style":
			{
				// A missing class attribute splits into one empty string, so the style is given an
				// empty class name.
				String[] cls = getAttribute("class", attributes, "").split("\\s");
				Cap cap = Cap.fromString(getAttribute("cap", attributes, ""), Cap.NONE);
				Join join = Join.fromString(getAttribute("join", attributes, ""), Join.BEVEL);
				Style style = Style.fromString(getAttribute("style", attributes, ""), Style.STROKE);
				double width = getAttributeDouble("width", attributes, 1.0f);
				// Without a color attribute, the style is opaque white.
				int color = fromHtml(getAttribute("color", attributes, "#FFFFFFFF"));
				PathStyle pathStyle = new PathStyle(cap, join, style, width, color);

				for (String aCls : cls)
					pathStyle.addClass(aCls);

				image.addGraphicalState(pathStyle);
				break;
			}

			case "rect":
			{
				Point[] tl = toPointArray(getAttribute("tl", attributes, ""));
				Point[] br = toPointArray(getAttribute("br", attributes, ""));
				Rect rect = new Rect(tl, br);
				sPath.addPathStateChange(rect);
				break;
			}

			case "rounded_rect":
			{
				Point[] tl = toPointArray(getAttribute("tl", attributes, ""));
				Point[] br = toPointArray(getAttribute("br", attributes, ""));
				Float[] rx = toFloatArray(getAttribute("rx", attributes, ""));
				Float[] ry = toFloatArray(getAttribute("ry", attributes, ""));
				RoundedRect roundedRect = new RoundedRect(tl, br, rx, ry);
				sPath.addPathStateChange(roundedRect);
				break;
			}

			case "path":
			{
				FillType fillType = FillType.fromString(getAttribute("fill_type", attributes, ""), FillType.EVEN_ODD);
				sPath = new Path(toPointArray(getAttribute("p", attributes, "")), fillType);
				image.addGraphicalState(sPath);
				break;
			}

			case "t":
			{
				// A t tag outside a transformations element has nowhere to go and is dropped.
				if (sTransformations == null)
				{
					return;
				}

				float rotate = (float) getAttributeDouble("rotate", attributes, 0.0f);
				Point origin = toPoint(getAttribute("origin", attributes, ""));
				Point translate = toPoint(getAttribute("translate", attributes, ""));
				Transformation transformation = new Transformation(rotate, origin, translate);
				sTransformations.addTransformation(transformation);
				break;
			}

        case "canvas":
        {
            // Canvas size defaults to 1 by 1 when the attributes are missing.
            float width = (float) getAttributeDouble("width", attributes, 1);
            float height = (float) getAttributeDouble("height", attributes, 1);
            image.setCanvasWidth(width);
            image.setCanvasHeight(height);

			// TODO: Warn if aspect ratio differes?
			break;
		}

			case "circle":
			{
				Point[] center = toPointArray(getAttribute("center", attributes, ""));

				// A circle with no center of its own reuses the enclosing path's starting
				// positions, so it animates over the same frames.
				if (center.length == 0)
				{
					center = sPath.getStartingPosFrames();
				}
				// A missing radius becomes a single radius of 0 (see toFloatArray).
				Float[] radius = toFloatArray(getAttribute("radius", attributes, ""));
				Circle svgCircle = new Circle(center, radius);
				sPath.addPathStateChange(svgCircle);
				break;
			}

			case "line_to":
			{

				if (sPath == null)
				{
					return;
				}

				Point[] pos = toPointArray(getAttribute("p", attributes, ""));
				LineTo svgPathLineTo = new LineTo(pos);
				sPath.addPathStateChange(svgPathLineTo);
				break;
			}

			case "cubic_to":
			{
				if (sPath == null)
				{
					return;
				}

				Point[] cp1 = toPointArray(getAttribute("cp1", attributes, ""));
				Point[] cp2 = toPointArray(getAttribute("cp2", attributes, ""));
				Point[] end = toPointArray(getAttribute("end", attributes, ""));
				CubicTo si = new CubicTo(cp1, cp2, end);
				sPath.addPathStateChange(si);
				break;
			}

			case "svg_path":
			{
				try
				{
                    SvgPath svgPath = new SvgPath(getAttribute("d", attributes, ""));
					sPath.addPathStateChange(svgPath);
				}
				catch (SvgPath.NotSupportedLetterException e)
				{
					// An unsupported path letter drops only this segment; the parse goes on.
					Log.e(TAG, Log.getStackTraceString(e));
				}

				break;
			}

			case "animation":
			{
				float duration = (float) getAttributeDouble("duration", attributes, 1.0f);
				Animation animation = new Animation(duration);
                image.setAnimation(animation);
				break;
			}

			case "frame":
			{
				Animation animation = image.getAnimation();

				// Frames are attached to the image's current animation, so a frame tag before any
				// animation tag is ignored.
				if (animation == null)
				{
					return;
				}

				float t = (float) getAttributeDouble("t", attributes, 0);
				animation.addFrame(t);
				break;
			}

			default:
				// The new Exception only supplies a stack trace for the log entry.
				Log.e(TAG, "Unknown tag: " + name + " in resource " + resourceName, new Exception());
		}
	}

	/**
	 * Each comma-separated field is parsed on its own. Unparsable fields become 0 so that
	 * positions still line up, and an empty string gives one element of 0.
	 */
	private static Float[] toFloatArray(String value)
	{
		String[] split = value.split(",");
		Float[] values = new Float[split.length];
		for (int i=0;i<split.length;i++)
		{
			try
			{
				values[i] = Float.valueOf(split[i]);
			}
			catch (NumberFormatException e)
			{
				values[i] = 0.0f;
			}
		}
		return values;
	}

	private static Point toPoint(String s)
	{
		// Accepts exactly one comma with optional whitespace beside it; any other shape, or a
		// non-number, gives sDefaultPoint (0, 0).
		String[] coords = s.split("\\s?,\\s?");

		if (coords.length != 2)
		{
            return sDefaultPoint;
		}

		try
        {
            double x = Double.valueOf(coords[0]);
            double y = Double.valueOf(coords[1]);
            return new Point(x, y);
		}
		catch (NumberFormatException e)
		{
			Log.e(TAG, e.getMessage(), e);
		}

        return sDefaultPoint;
	}

	/**
	 * Parses space-separated "x,y" pairs. For "1,2 3, 4" the first pass reads "1" and then "2" up
	 * to the space; the second pass skips the space after the comma and reads "3" and "4", giving
	 * (1,2) and (3,4). Parsing stops when no comma is left, so an empty string gives an empty
	 * array.
	 */
	private static Point[] toPointArray(String string)
	{
		List<Point> points = new ArrayList<Point>();
		int i = 0;

		while (i < string.length())
		{
			int comma = string.indexOf(',', i);

			if (comma == -1)
				break;

			String xs = string.substring(i, comma).trim();

			// Skip the comma and any whitespace following it
			do
			{
				comma++;
			} while (comma < string.length() && Character.isWhitespace(string.charAt(comma)));

			// The first character after the comma and its whitespace always belongs to y, so the
			// scan for the next whitespace starts one character later.
			i = Math.min(string.length(), comma+1);

			while (i < string.length() && !Character.isWhitespace(string.charAt(i)))
				i++;

			String ys = string.substring(comma, i).trim();

            try
			{
				float x = (float) Double.valueOf(xs).doubleValue();
				float y = (float) Double.valueOf(ys).doubleValue();
				points.add(new Point(x, y));
			}
			catch (NumberFormatException e)
			{
				// A pair that does not parse is logged and left out, so the array can be shorter
				// than the number of pairs in the text.
				Log.e(TAG, e.getMessage(), e);
			}
		}

		Point[] array = new Point[points.size()];
		
		return points.toArray(array);
	}
}
