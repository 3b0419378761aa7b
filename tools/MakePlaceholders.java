import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Makes the placeholder assets that the game loads by name. They are plain and made here, nothing
 * is drawn by hand or fetched: textures are one solid shape each, models and tracks are the
 * plainest meshes in the .jet layout that ObjectLoader.loadObject reads, sounds are short tones,
 * and the fonts are DejaVu Sans Bold rendered into the POFA layout that FontData reads.
 * Run from the repository root: java tools/MakePlaceholders.java
 * Needs oggenc (Debian: vorbis-tools) and DejaVu Sans (Debian: fonts-dejavu-core).
 */
public class MakePlaceholders {
	static final String ASSETS = "src/main/assets/", RAW = "src/main/res/raw/";
	static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf";
	static Font font;

	// name, size (W or WxH), shape (F fill, B box, O circle, L/R triangle), colour (AARRGGBB or RRGGBB), word
	static final String[] TEXTURES = {
		"back.jpg 128 F 1c2633", "frame.jpg 64 F 2b3b52", "no-name.jpg 32 F ff00ff",
		"frames.png 64 F 4d6d94", "frames2.png 64 F 4d6d94", "frames3.png 64 F 4d6d94",
		"frames4.png 64 F 4d6d94", "frames5.png 64 F 4d6d94",
		"cpanel.png 64 F b0101820", "stats.png 64 F c0101820", "title.png 128x32 F 2456a6",
		"panel.png 128x64 F b0101820", "panel2.png 128x64 F b0203040",
		"mask.png 64 B ffffff", "masks.png 64 B 80ffd040",
		"left.png 32 L c8d2e0", "right.png 32 R c8d2e0", "left_f.png 32 L ffb000", "right_f.png 32 R ffb000",
		"kbbt.png 32 B 2456a6", "kbbtf.png 32 B d98a00", "kbbtp.png 32 B 1e7a34", "kbbk.png 64 F 1c2633",
		"leftbt.png 64 L a0ffffff", "rightbt.png 64 R a0ffffff", "wheel.png 64 O a0c8d2e0",
		"accel.png 64 O c01e7a34 GAS", "brake.png 64 O c0b02020 BRAKE", "turbo.png 64 O c0d98a00 TURBO",
		"camera.png 64 B c02456a6 CAM", "boost.jpg 32 F d98a00",
		"public.png 128x64 B 2456a6", "logo.png 256x128 B d98a00",
		"circleMarker.png 32 O ffffff", "invalidMarker.png 32 O e02020",
		"pending.png 32 O 6e6e6e", "achieved.png 32 O 30c050",
		"class_beg.png 64 B 30a050", "class_ama.png 64 B 2f6fd0", "class_pro.png 64 B d03030", "class_n.png 64 B 5a5a5a",
		"class_a.png 64 B d03030", "class_b.png 64 B 2f6fd0", "class_c.png 64 B 30a050", "class_c2.png 64 B 8a4fd0",
		"locked.png 64 B 404040", "lock.png 32 B 404040",
		"trophynn.png 64 O 5a5a5a", "trophygd.png 64 O e0b020", "trophysl.png 64 O c0c8d0", "trophybr.png 64 O b87333",
		"moga.png 128x64 B 505a64", "moga_pro.png 128x64 B 3c4650", "moga_prob.png 128x64 B 28323c",
		"colorMarker.png 32 O ffffff", "colorMarkerActive.png 32 O ffb000",
		"mat1.jpg 32 F 808080", "mat2.jpg 32 F a8b0b8", "mat3.jpg 32 F d8e0e8", "mat4.jpg 32 F c0a8c8",
		"cp0_promo.jpg 128x64 F 2f6fd0", "cp1_promo.jpg 128x64 F d03030", "cp2_promo.jpg 128x64 F 30a050",
		"menuEnv.jpg 64 F 8090a0", "menuEnvMetal.jpg 64 F b0b8c0", "shadow.png 64 O 80000000", "plain.png 16 F ffffff",
		"first.png 64 O e0b020 1", "second.png 64 O 8a949e 2", "third.png 64 O b87333 3", "fourth.png 64 O 5a5a5a 4",
		"fifth.png 64 O 5a5a5a 5", "sixth.png 64 O 5a5a5a 6", "seventh.png 64 O 5a5a5a 7", "eight.png 64 O 5a5a5a 8",
		"green.png 32 O 20d040", "red.png 32 O e02020", "spark.png 16 O ffe060", "smoke.jpg 32 F 909090",
		"fireBlast.jpg 32 F ff7020", "getready.png 256x64 B d98a00 GET READY", "finish.png 256x64 B 1c2633 FINISH",
		"sky05.jpg 128 F 78a8e0", "track01/road.jpg 32 F 3a3a40", "track01/floor.jpg 32 F 3f7a35",
		"track01/wall.jpg 32 F c03030", "track01/turbo.png 32 F ff9000", "track01/marker.png 16 F ff00ff",
		"cars/wheel.jpg 16 F 202020", "cars/light_on.png 16 F ffe080", "cars/light_off.png 16 F 802020",
	};
	static final String[] SKUS = {"tlr_d_class_cars", "tlr2_unlock_all", "tlr2_donate_1", "tlr_unlock_cars",
		"tlr_unlock_tracks", "tlr2_donate_2", "tlr_carpack_1", "tlr_carpack_2"};
	// track file number and the start heading (TrackBase.rotationY) of the track classes that load it
	static final int[][] TRACKS = {{0, 90}, {1, 90}, {2, 90}, {3, -90}, {4, 90}, {5, 180}, {6, 180}, {7, 0},
		{8, -90}, {9, -90}, {10, 180}, {13, -90}, {14, 90}, {15, 90}, {16, 90}, {17, -90}, {18, -90}, {19, 0},
		{20, -90}, {21, -90}, {22, -90}, {25, 90}, {26, 90}, {27, -90}, {28, -90}, {31, 0}, {32, 0}, {33, -45},
		{34, 90}};
	// CarModel.modelFile names (cars/<name>.jet) and how many photos (skins) each car names
	static final String[] CARS = {
		"car1_mini", "car2_mini", "car4_mini", "car3_mini 4", "car5_mini 4", "car6_mini 5", "car7_mini 5",
		"car8_mini 4", "car10_mini", "car11_mini", "car12_mini", "car13_mini", "car14_mini", "car15_mini 4",
		"car16_mini", "car18_mini", "car19_mini", "car20_mini", "car21_mini", "car22_mini", "car23_mini",
		"car24_mini", "car25_mini", "car26_mini", "car27_mini", "car28_mini", "car_ttr1", "car_ttr2", "car_ttr3",
		"car_ttr4", "car_ttr5", "car_ttr6"};

	public static void main(String[] args) throws Exception {
		font = Font.createFont(Font.TRUETYPE_FONT, new File(FONT));
		for (String t : TEXTURES) {
			String[] p = t.split(" ", 5);
			String[] size = p[1].split("x");
			int w = Integer.parseInt(size[0]), h = Integer.parseInt(size[size.length - 1]);
			texture(p[0], w, h, p[2].charAt(0), (int) Long.parseLong(p[3].length() == 6 ? "ff" + p[3] : p[3], 16), p.length > 4 ? p[4] : null);
		}
		// button sheet: the v bands that Scene.uvSliceG, H, I and F cut are pressed, focused, disabled and normal
		bands("bts.png", 0xff1e7a34, 0xffd98a00, 0xff5a5a5a, 0xff2456a6);
		// colour picker palette: ColorPicker reads the pixel under the marker
		BufferedImage palette = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 16; i++)
			fill(palette, i % 4 * 16, i / 4 * 16, 16, 16, Color.HSBtoRGB(i / 16f, i % 2 == 0 ? 1f : .5f, i < 8 ? 1f : .6f));
		save(palette, "colors.jpg");
		for (int i = 1; i <= 6; i++) texture("cup" + i + ".png", 64, 64, 'B', hue(i, 6), null);
		for (int i = 0; i < SKUS.length; i++) texture(SKUS[i] + ".png", 64, 64, 'B', hue(i, SKUS.length), null);
		for (String n : new String[]{"001", "004", "010", "019", "025", "031"}) {
			texture("track01/track" + n + "Env.jpg", 64, 64, 'F', 0xff8090a0, null);
			texture("track01/track" + n + "EnvMetal.jpg", 64, 64, 'F', 0xffb0b8c0, null);
		}
		for (int[] t : TRACKS) {
			track(t[0] == 0 ? "track01/track_00.jet" : String.format("track01/track_%03d.jet", t[0]), t[1]);
			if (t[0] > 0) texture(String.format("tr%03d.png", t[0]), 128, 64, 'B', hue(t[0], 34), null);
		}
		for (int i = 0; i < CARS.length; i++) car(CARS[i], hue(i, CARS.length));
		models();
		sounds();
		font("font1", 32, false);
		font("font1_hi", 64, false);
		font("font3", 48, true);
	}

	static int hue(int i, int n) {
		return Color.HSBtoRGB((float) i / n, .65f, .8f);
	}

	static void texture(String name, int w, int h, char shape, int argb, String word) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(argb, true));
		int m = Math.max(1, Math.min(w, h) / 16);
		switch (shape) {
			case 'F': g.fillRect(0, 0, w, h); break;
			case 'B': g.fillRoundRect(m, m, w - 2 * m, h - 2 * m, 4 * m, 4 * m); break;
			case 'O': g.fillOval(m, m, w - 2 * m, h - 2 * m); break;
			case 'L': g.fillPolygon(new Polygon(new int[]{w - m, w - m, m}, new int[]{m, h - m, h / 2}, 3)); break;
			case 'R': g.fillPolygon(new Polygon(new int[]{m, m, w - m}, new int[]{m, h - m, h / 2}, 3)); break;
		}
		if (word != null) {
			g.setFont(font.deriveFont(h * .5f));
			float size = h * .5f * Math.min(1f, (w - 4f * m) / g.getFontMetrics().stringWidth(word));
			g.setFont(font.deriveFont(size));
			int x = (w - g.getFontMetrics().stringWidth(word)) / 2, y = (h + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2;
			g.setColor(Color.WHITE);
			g.drawString(word, x, y);
		}
		g.dispose();
		save(img, name);
	}

	static void bands(String name, int... colors) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < colors.length; i++) fill(img, 0, i * 16, 64, 16, colors[i]);
		save(img, name);
	}

	static void fill(BufferedImage img, int x, int y, int w, int h, int argb) {
		for (int j = y; j < y + h; j++) for (int i = x; i < x + w; i++) img.setRGB(i, j, argb);
	}

	static void save(BufferedImage img, String name) throws IOException {
		File f = new File(ASSETS + name);
		f.getParentFile().mkdirs();
		if (name.endsWith(".png")) {
			ImageIO.write(img, "png", f);
			return;
		}
		BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
		rgb.createGraphics().drawImage(img, 0, 0, null);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(.9f);
		try (FileOutputStream file = new FileOutputStream(f); MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(file)) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(rgb, null, null), param);
		} finally {
			writer.dispose();
		}
	}

	/** One part of a .jet model: its name (that the code looks up), material, texture and triangles. */
	static class Part {
		final String name, material, texture;
		final List<float[]> corners = new ArrayList<>();

		Part(String name, String material, String texture) {
			this.name = name;
			this.material = material;
			this.texture = texture;
		}

		/** Adds the quad a-b-c-d (x,y,z corners) wound so that its normal (b-a)x(c-a) points along n. */
		Part quad(float[] n, float[] a, float[] b, float[] c, float[] d) {
			float[] e1 = {b[0] - a[0], b[1] - a[1], b[2] - a[2]}, e2 = {c[0] - a[0], c[1] - a[1], c[2] - a[2]};
			float[] f = {e1[1] * e2[2] - e1[2] * e2[1], e1[2] * e2[0] - e1[0] * e2[2], e1[0] * e2[1] - e1[1] * e2[0]};
			if (f[0] * n[0] + f[1] * n[1] + f[2] * n[2] < 0) {
				float[] t = b; b = d; d = t;
			}
			float l = (float) Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
			float[][] q = {a, b, c, a, c, d};
			float[][] uv = {{0, 0}, {1, 0}, {1, 1}, {0, 0}, {1, 1}, {0, 1}};
			for (int i = 0; i < 6; i++)
				corners.add(new float[]{q[i][0], q[i][1], q[i][2], n[0] / l, n[1] / l, n[2] / l, uv[i][0], uv[i][1]});
			return this;
		}

		/** Adds a box from (x0,y0,z0) to (x1,y1,z1) with outward faces. */
		Part box(float x0, float y0, float z0, float x1, float y1, float z1) {
			quad(new float[]{0, 1, 0}, p(x0, y1, z0), p(x1, y1, z0), p(x1, y1, z1), p(x0, y1, z1));
			quad(new float[]{0, -1, 0}, p(x0, y0, z0), p(x1, y0, z0), p(x1, y0, z1), p(x0, y0, z1));
			quad(new float[]{1, 0, 0}, p(x1, y0, z0), p(x1, y1, z0), p(x1, y1, z1), p(x1, y0, z1));
			quad(new float[]{-1, 0, 0}, p(x0, y0, z0), p(x0, y1, z0), p(x0, y1, z1), p(x0, y0, z1));
			quad(new float[]{0, 0, 1}, p(x0, y0, z1), p(x1, y0, z1), p(x1, y1, z1), p(x0, y1, z1));
			return quad(new float[]{0, 0, -1}, p(x0, y0, z0), p(x1, y0, z0), p(x1, y1, z0), p(x0, y1, z0));
		}

		/** Turns every triangle to face the other way (for the inside of the sky box). */
		Part inward() {
			for (int i = 0; i < corners.size(); i += 3) corners.set(i + 1, corners.set(i + 2, corners.get(i + 1)));
			for (float[] c : corners) for (int i = 3; i < 6; i++) c[i] = -c[i];
			return this;
		}

		/** Adds one flat marker triangle whose bounding box is centred on (x,y,z). */
		Part marker(float x, float y, float z) {
			float[] n = {0, 1, 0};
			for (float[] c : new float[][]{{x - .5f, y, z - .5f}, {x, y, z + .5f}, {x + .5f, y, z - .5f}})
				corners.add(new float[]{c[0], c[1], c[2], n[0], n[1], n[2], 0, 0});
			return this;
		}
	}

	static float[] p(float x, float y, float z) {
		return new float[]{x, y, z};
	}

	/** Writes a .jet: a GZIP'd object stream holding, per part, name, one material with one texture, and triangles. */
	static void jet(String name, float scale, List<Part> parts) throws IOException {
		File f = new File(ASSETS + name);
		f.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(f)))) {
			out.write("PO3JET".getBytes("US-ASCII"));
			out.writeShort(parts.size());
			for (Part part : parts) {
				string(out, part.name);
				out.writeByte(1);
				string(out, part.material);
				out.writeByte(1);
				string(out, part.texture);
				// shininess, ambient, diffuse and specular RGBA, emission, start frame
				for (float v : new float[]{20, .4f, .4f, .4f, 1, 1, 1, 1, 1, .3f, .3f, .3f, 1, 0, 0, 0}) out.writeFloat(v);
				out.writeInt(0);
				out.writeInt(part.corners.size() / 3);
				out.writeInt(0);
				for (float[] c : part.corners) {
					// position (divided by the scale the loader multiplies by), normal, uv, tangent, bitangent
					for (int i = 0; i < 8; i++) out.writeFloat(i < 3 ? c[i] / scale : c[i]);
					for (int i = 0; i < 6; i++) out.writeFloat(0);
				}
			}
		}
	}

	static void string(ObjectOutputStream out, String s) throws IOException {
		out.writeShort(s.length());
		out.writeChars(s);
	}

	/**
	 * A closed circuit (two straights and two half circles, run in world units at the loader's scale
	 * 1.7) with the layers that RaceScreen sorts by name prefix: track (road), floor (off-track ground
	 * that puts a car back), wall, turbo, sector (the last one is the start line), spawn (8 grid
	 * slots behind it), waypt (the AI's line) and cam. Turned so that cars facing the track's
	 * rotationY (forward = (-sin, -cos) in x,z) drive along it.
	 */
	static void track(String name, float yaw) throws IOException {
		final float radius = 16, straight = 40, width = 10;
		final int ns = 8, na = 8, count = 2 * (ns + na), start = ns / 2;
		float[][] c = new float[count][];
		for (int i = 0; i < ns; i++) {
			c[i] = new float[]{radius, straight / 2 - straight * i / ns, 0, -1};
			c[ns + na + i] = new float[]{-radius, -straight / 2 + straight * i / ns, 0, 1};
		}
		for (int i = 0; i < na; i++) {
			double a = Math.PI * i / na;
			float s = (float) Math.sin(a), k = (float) Math.cos(a);
			c[ns + i] = new float[]{radius * k, -straight / 2 - radius * s, -s, -k};
			c[2 * ns + na + i] = new float[]{-radius * k, straight / 2 + radius * s, s, k};
		}
		double r = Math.toRadians(yaw);
		float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
		for (float[] v : c) {
			float x = v[0], z = v[1], tx = v[2], tz = v[3];
			v[0] = x * cos + z * sin;
			v[1] = -x * sin + z * cos;
			v[2] = tx * cos + tz * sin;
			v[3] = -tx * sin + tz * cos;
		}
		float[] up = {0, 1, 0};
		Part road = new Part("track_road", "road", "road.jpg");
		Part inner = new Part("wall_in_nocull", "wall", "wall.jpg"), outer = new Part("wall_out_nocull", "wall", "wall.jpg");
		for (int i = 0; i < count; i++) {
			float[] a = c[i], b = c[(i + 1) % count];
			road.quad(up, edge(a, -width / 2, 0), edge(a, width / 2, 0), edge(b, width / 2, 0), edge(b, -width / 2, 0));
			// wall normals face the road: RaceScreen collides a car with the faces it drives into
			float w = width / 2 + .3f;
			inner.quad(side(a, 1), edge(a, -w, -.5f), edge(b, -w, -.5f), edge(b, -w, 1.5f), edge(a, -w, 1.5f));
			outer.quad(side(a, -1), edge(a, w, -.5f), edge(b, w, -.5f), edge(b, w, 1.5f), edge(a, w, 1.5f));
		}
		List<Part> parts = new ArrayList<>(List.of(road, inner, outer));
		float e = radius + width + 20, f = straight / 2 + radius + width + 20;
		parts.add(new Part("floor_ground", "floor", "floor.jpg").quad(up, p(-e, -.05f, -f), p(e, -.05f, -f), p(e, -.05f, f), p(-e, -.05f, f)));
		float[] t = c[ns + na + ns / 2];
		parts.add(new Part("turbo_pad", "turbo", "turbo.png").quad(up, at(t, -1.5f, -1), at(t, 1.5f, -1), at(t, 1.5f, 1), at(t, -1.5f, 1)));
		// sector_07 is the start line; crossing the last sector counts a lap
		for (int k = 0; k < 8; k++) {
			float[] s = c[(start + (k + 1) * count / 8) % count];
			float[] n = {-s[2], 0, -s[3]};
			parts.add(new Part(String.format("sector_%02d", k), "marker", "marker.png")
				.quad(n, edge(s, -width / 2 - 1, -1), edge(s, width / 2 + 1, -1), edge(s, width / 2 + 1, 3), edge(s, -width / 2 - 1, 3)));
		}
		// two columns of four grid slots behind the start line, spawn_0 in front
		for (int k = 0; k < 8; k++) {
			float[] g = at(c[start], k % 2 == 0 ? -2.2f : 2.2f, -2 - 3.5f * (k / 2));
			parts.add(new Part("spawn_" + k, "marker", "marker.png").marker(g[0], 0, g[2]));
		}
		for (int k = 0; k < count / 2; k++) {
			float[] s = c[(start + 1 + 2 * k) % count];
			parts.add(new Part(String.format("waypt_%02d", k), "marker", "marker.png").marker(s[0], 0, s[1]));
		}
		for (int k = 0; k < 4; k++) {
			float[] s = c[(start + k * count / 4) % count];
			float[] o = edge(s, width + 4, 5);
			parts.add(new Part("cam_sta" + k, "marker", "marker.png").marker(o[0], o[1], o[2]));
		}
		parts.add(new Part("light_pt_001", "marker", "marker.png").marker(20, 60, 20));
		jet(name, 1.7f, parts);
	}

	/** Point at an offset across the centreline point c (x, z, tangent x, tangent z), at height y. */
	static float[] edge(float[] c, float across, float y) {
		return p(c[0] - c[3] * across, y, c[1] + c[2] * across);
	}

	/** Point at an offset across and along the centreline point c, on the road. */
	static float[] at(float[] c, float across, float along) {
		return p(c[0] - c[3] * across + c[2] * along, 0, c[1] + c[2] * across + c[3] * along);
	}

	static float[] side(float[] c, float sign) {
		return p(-c[3] * sign, 0, c[2] * sign);
	}

	/**
	 * A car faces -z with its right at +x, in model units (the race loads it at scale 0.25): a body,
	 * the four wheels and both light groups that RaceScreen and CarTuningScreen look up by name.
	 * The body's texture is the car's first photo, so that a skin photo replaces it.
	 */
	static void car(String spec, int colour) throws IOException {
		String[] p = spec.split(" ");
		String base = p[0];
		int photos = p.length > 1 ? Integer.parseInt(p[1]) : 1;
		texture("cars/" + base + ".jpg", 16, 16, 'F', colour, null);
		for (int i = 2; i <= photos; i++)
			texture("cars/" + base + i + ".jpg", 16, 16, 'F', Color.HSBtoRGB(i / 5f, .4f, .9f), null);
		List<Part> parts = new ArrayList<>();
		parts.add(new Part("body", base + "_body", base + ".jpg").box(-2, .6f, -4, 2, 2, 4));
		parts.add(new Part("LFWheel", base + "_wheel", "wheel.jpg").box(-2.2f, 0, -3.2f, -1.6f, 1.2f, -2));
		parts.add(new Part("RFWheel", base + "_wheel", "wheel.jpg").box(1.6f, 0, -3.2f, 2.2f, 1.2f, -2));
		parts.add(new Part("LBWheel", base + "_wheel", "wheel.jpg").box(-2.2f, 0, 2, -1.6f, 1.2f, 3.2f));
		parts.add(new Part("RBWheel", base + "_wheel", "wheel.jpg").box(1.6f, 0, 2, 2.2f, 1.2f, 3.2f));
		parts.add(new Part("light_on", base + "_lighton", "light_on.png").box(-1.6f, 1, -4.1f, 1.6f, 1.4f, -4));
		parts.add(new Part("light_off", base + "_lightoff", "light_off.png").box(-1.6f, 1, 4, 1.6f, 1.4f, 4.1f));
		jet("cars/" + base + ".jet", 1, parts);
	}

	/** The menu platform (with the "internal" and "light_001" parts it looks up), the sky box (a unit cube that the race loads at scale 400), trophies and previews. */
	static void models() throws IOException {
		jet("platform.jet", 1, List.of(new Part("platform", "platform", "plain.png").box(-8, -1, -8, 8, 0, 8),
			new Part("internal", "internal", "plain.png").box(-6, -.9f, -6, 6, -.1f, 6),
			new Part("light_001", "platform", "plain.png").marker(5, 10, 5)));
		jet("skybox.jet", 1, List.of(new Part("sky", "sky", "sky05.jpg").box(-1, -1, -1, 1, 1, 1).inward()));
		for (String t : new String[]{"trophy_b", "trophy_s", "trophy_g"})
			jet(t + ".jet", 1, List.of(new Part("trophy", "trophy", "plain.png").box(-1, 0, -1, 1, 4, 1)));
		for (int i = 1; i <= 3; i++)
			jet("medal_" + i + ".jet", 1, List.of(new Part("medal", "medal", "plain.png").box(-1.5f, -1.5f, -.2f, 1.5f, 1.5f, .2f)));
		jet("stopwatch.jet", 1, List.of(new Part("stopwatch", "stopwatch", "plain.png").box(-1.5f, -1.5f, -.5f, 1.5f, 1.5f, .5f),
			new Part("button", "stopwatch", "plain.png").box(-.3f, 1.5f, -.3f, .3f, 2, .3f)));
		jet("matPreview.jet", 1, List.of(new Part("preview", "preview", "plain.png").box(-1, -1, -1, 1, 1, 1)));
	}

	/** Short plain tones, 22.05 kHz mono, encoded by oggenc with a fixed serial so that reruns match. */
	static void sounds() throws Exception {
		String[] names = {"engine", "horn", "bump", "ground", "skid1"};
		float[] freq = {110, 440, 80, 60, 0}, secs = {.5f, .4f, .2f, .2f, .4f};
		long noise = 1;
		for (int s = 0; s < names.length; s++) {
			int n = (int) (22050 * secs[s]);
			ByteArrayOutputStream pcm = new ByteArrayOutputStream();
			for (int i = 0; i < n; i++) {
				double v;
				if (freq[s] == 0) {
					noise = noise * 6364136223846793005L + 1442695040888963407L;
					v = ((noise >>> 33) / (double) (1L << 31) - .5) * .6;
				} else
					v = .5 * Math.sin(2 * Math.PI * freq[s] * i / 22050);
				if (s > 1) v *= 1 - (double) i / n;
				short q = (short) (v * 32767);
				pcm.write(q & 255);
				pcm.write(q >> 8 & 255);
			}
			File wav = File.createTempFile(names[s], ".wav");
			try (DataOutputStream out = new DataOutputStream(new FileOutputStream(wav))) {
				out.writeBytes("RIFF");
				out.writeInt(Integer.reverseBytes(36 + pcm.size()));
				out.writeBytes("WAVEfmt ");
				out.writeInt(Integer.reverseBytes(16));
				out.writeShort(Short.reverseBytes((short) 1));
				out.writeShort(Short.reverseBytes((short) 1));
				out.writeInt(Integer.reverseBytes(22050));
				out.writeInt(Integer.reverseBytes(44100));
				out.writeShort(Short.reverseBytes((short) 2));
				out.writeShort(Short.reverseBytes((short) 16));
				out.writeBytes("data");
				out.writeInt(Integer.reverseBytes(pcm.size()));
				pcm.writeTo(out);
			}
			Process p = new ProcessBuilder("oggenc", "-Q", "-q", "0", "--serial", String.valueOf(s + 1), "-o",
				ASSETS + names[s] + ".ogg", wav.getPath()).inheritIO().start();
			if (p.waitFor() != 0) throw new IOException("oggenc failed");
			wav.delete();
		}
	}

	/**
	 * A POFA font for FontData: header, one record per glyph (char code, box width and height,
	 * x offset, y offset from the line top, advance, atlas texture coordinates), then the atlas PNG.
	 * FontData.getVersion() is the size in pixels that text sizes are scaled against.
	 */
	static void font(String name, int size, boolean cyrillic) throws IOException {
		StringBuilder chars = new StringBuilder();
		for (char ch = 32; ch < 127; ch++) chars.append(ch);
		for (char ch = 160; ch < 256; ch++) chars.append(ch);
		chars.append("\u2013\u2014\u2018\u2019\u201c\u201d\u2022\u2026\u20ac\u2122");
		if (cyrillic) for (char ch = 0x400; ch < 0x460; ch++) chars.append(ch);
		Font f = font.deriveFont((float) size);
		FontRenderContext frc = new FontRenderContext(null, true, true);
		int ascent = (int) Math.ceil(f.getLineMetrics("A", frc).getAscent());
		int descent = (int) Math.ceil(f.getLineMetrics("A", frc).getDescent());
		int width = size > 40 ? 1024 : 512, pad = 2;
		GlyphVector[] glyphs = new GlyphVector[chars.length()];
		int[][] rec = new int[chars.length()][];
		int x = pad, y = pad, row = 0;
		for (int i = 0; i < chars.length(); i++) {
			glyphs[i] = f.createGlyphVector(frc, chars.substring(i, i + 1));
			Rectangle b = glyphs[i].getPixelBounds(frc, 0, 0);
			int advance = Math.round(glyphs[i].getGlyphMetrics(0).getAdvance());
			if (x + b.width + pad > width) {
				x = pad;
				y += row + pad;
				row = 0;
			}
			rec[i] = new int[]{chars.charAt(i), b.width, b.height, b.x, ascent + b.y, advance, x, y, -b.x, -b.y};
			x += b.width + pad;
			row = Math.max(row, b.height);
		}
		int height = Integer.highestOneBit(y + row + pad - 1) * 2;
		BufferedImage atlas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = atlas.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		for (int i = 0; i < glyphs.length; i++) g.drawGlyphVector(glyphs[i], rec[i][6] + rec[i][8], rec[i][7] + rec[i][9]);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(atlas, "png", png);
		new File(RAW).mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(RAW + name))) {
			out.write("POFA".getBytes("US-ASCII"));
			out.writeInt(chars.length());
			out.writeBoolean(true);
			out.writeBoolean(false);
			out.writeInt(size);
			out.writeInt(ascent + descent);
			out.writeInt(0);
			out.writeInt(0);
			out.writeInt(width);
			out.writeInt(height);
			out.writeInt(ascent);
			out.writeInt(descent);
			out.writeInt(0);
			string(out, f.getFontName());
			for (int[] r : rec) {
				for (int i = 0; i < 6; i++) out.writeInt(r[i]);
				out.writeFloat((float) r[6] / width);
				out.writeFloat((float) (r[7] + r[2]) / height);
				out.writeFloat((float) (r[6] + r[1]) / width);
				out.writeFloat((float) r[7] / height);
			}
			out.writeLong(png.size());
			out.write(png.toByteArray());
		}
	}
}
