// Stand-in for the image-classification service's model (not available here): labels of an image computed
// from its pixels, each with a probability: the colours that cover it (share of its pixels in each hue family,
// or white, grey and black for unsaturated pixels), its brightness (bright or dark: mean value) and its shape
// (landscape, portrait or square: from the side ratio). Most probable first.
package imageclassifier;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

class ImageLabels
{
	static final String[] HUES = {"red", "orange", "yellow", "green", "cyan", "blue", "purple", "pink"};
	static final float[] HUE_ENDS = {15f, 40f, 70f, 160f, 195f, 255f, 290f, 340f};

	static Map<String, Double> labels(BufferedImage img)
	{
		Map<String, Double> counts = new TreeMap<>();
		double valueSum = 0;
		int step = Math.max(1, (int) Math.sqrt((double) img.getWidth() * img.getHeight() / 40000));
		int samples = 0;
		for (int y = 0; y < img.getHeight(); y += step)
		{
			for (int x = 0; x < img.getWidth(); x += step)
			{
				int rgb = img.getRGB(x, y);
				float[] hsb = Color.RGBtoHSB((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff, null);
				valueSum += hsb[2];
				samples++;
				counts.merge(colour(hsb), 1.0, Double::sum);
			}
		}
		Map<String, Double> labels = new TreeMap<>();
		for (Map.Entry<String, Double> c : counts.entrySet())
		{
			labels.put(c.getKey(), c.getValue() / samples);
		}
		double brightness = valueSum / samples;
		labels.put(brightness >= 0.5 ? "bright" : "dark", brightness >= 0.5 ? brightness : 1 - brightness);
		double ratio = (double) img.getWidth() / img.getHeight();
		labels.put(ratio > 1.1 ? "landscape" : ratio < 0.9 ? "portrait" : "square",
				ratio > 1.1 ? 1 - 1 / ratio : ratio < 0.9 ? 1 - ratio : 1 - Math.abs(1 - ratio));
		Map<String, Double> sorted = new LinkedHashMap<>();
		labels.entrySet().stream().sorted((a, b) -> Double.compare(b.getValue(), a.getValue()))
				.forEach(e -> sorted.put(e.getKey(), e.getValue()));
		return sorted;
	}

	static String colour(float[] hsb)
	{
		if (hsb[2] < 0.2f)
		{
			return "black";
		}
		if (hsb[1] < 0.15f)
		{
			return hsb[2] > 0.85f ? "white" : "grey";
		}
		float hue = hsb[0] * 360f;
		for (int i = 0; i < HUE_ENDS.length; i++)
		{
			if (hue < HUE_ENDS[i])
			{
				return HUES[i];
			}
		}
		return "red";
	}
}
