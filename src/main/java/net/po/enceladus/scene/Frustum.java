package net.po.enceladus.scene;

import net.po.enceladus.core.GameSettings;

/**
 * Ein 3D-Viewfrustum-Cullingsystem.
 */
public final class Frustum extends SceneObject
{
	/** Das Field-Of-View der Kamera. */
	public float fieldOfView = 45.0f;

	/** Die Near-Clip-Plane der Kamera. */
	public float nearPlane = 0.1f;

	/**
	 * Die Far-Clip-Plane der Kamera.
	 */
	public float farPlane = 1000.0f;

	/** True wenn perspektivische Projektion, false wenn orthographische. */
	public boolean perspective = true;

	/** Aspect-Ratio-Wert (Breite / Höhe). */
	private float aspect;

	/** Cotangent des halben Field-Of-View. */
	private float cotangent;

	/** Halbe Höhe der Near-Clip-Plane. */
	private float nearHeight;

	/** Halbe Breite der Near-Clip-Plane. */
	private float nearWidth;

	/** X-Koordinate des ersten Eckpunkts der Near-Clip-Plane. */
	private float nearCorner1X;

	/** Y-Koordinate des ersten Eckpunkts der Near-Clip-Plane. */
	private float nearCorner1Y;

	/** Z-Koordinate des ersten Eckpunkts der Near-Clip-Plane. */
	private float nearCorner1Z;

	/** X-Koordinate des zweiten Eckpunkts der Near-Clip-Plane. */
	private float nearCorner2X;

	/** Y-Koordinate des zweiten Eckpunkts der Near-Clip-Plane. */
	private float nearCorner2Y;

	/** Z-Koordinate des zweiten Eckpunkts der Near-Clip-Plane. */
	private float nearCorner2Z;

	/** X-Koordinate des dritten Eckpunkts der Near-Clip-Plane. */
	private float nearCorner3X;

	/** Y-Koordinate des dritten Eckpunkts der Near-Clip-Plane. */
	private float nearCorner3Y;

	/** Z-Koordinate des dritten Eckpunkts der Near-Clip-Plane. */
	private float nearCorner3Z;

	/** X-Koordinate des vierten Eckpunkts der Near-Clip-Plane. */
	private float nearCorner4X;

	/** Y-Koordinate des vierten Eckpunkts der Near-Clip-Plane. */
	private float nearCorner4Y;

	/** Z-Koordinate des vierten Eckpunkts der Near-Clip-Plane. */
	private float nearCorner4Z;

	/** Halbe Höhe der Far-Clip-Plane. */
	private float farHeight;

	/** Halbe Breite der Far-Clip-Plane. */
	private float farWidth;

	/** X-Koordinate des ersten Eckpunkts der Far-Clip-Plane. */
	private float farCorner1X;

	/** Y-Koordinate des ersten Eckpunkts der Far-Clip-Plane. */
	private float farCorner1Y;

	/** Z-Koordinate des ersten Eckpunkts der Far-Clip-Plane. */
	private float farCorner1Z;

	/** X-Koordinate des zweiten Eckpunkts der Far-Clip-Plane. */
	private float farCorner2X;

	/** Y-Koordinate des zweiten Eckpunkts der Far-Clip-Plane. */
	private float farCorner2Y;

	/** Z-Koordinate des zweiten Eckpunkts der Far-Clip-Plane. */
	private float farCorner2Z;

	/** X-Koordinate des dritten Eckpunkts der Far-Clip-Plane. */
	private float farCorner3X;

	/** Y-Koordinate des dritten Eckpunkts der Far-Clip-Plane. */
	private float farCorner3Y;

	/** Z-Koordinate des dritten Eckpunkts der Far-Clip-Plane. */
	private float farCorner3Z;

	/** X-Koordinate des vierten Eckpunkts der Far-Clip-Plane. */
	private float farCorner4X;

	/** Y-Koordinate des vierten Eckpunkts der Far-Clip-Plane. */
	private float farCorner4Y;

	/** Z-Koordinate des vierten Eckpunkts der Far-Clip-Plane. */
	private float farCorner4Z;

	/** X-Koordinate des Mittelpunkts der Near-Clip-Plane. */
	private float nearCenterX;

	/** Y-Koordinate des Mittelpunkts der Near-Clip-Plane. */
	private float nearCenterY;

	/** Z-Koordinate des Mittelpunkts der Near-Clip-Plane. */
	private float nearCenterZ;

	/** X-Koordinate des Mittelpunkts der Far-Clip-Plane. */
	private float farCenterX;

	/** Y-Koordinate des Mittelpunkts der Far-Clip-Plane. */
	private float farCenterY;

	/** Z-Koordinate des Mittelpunkts der Far-Clip-Plane. */
	private float farCenterZ;

	/** X-Koordinaten der Normalen der Clip-Planes. */
	private float[] planeNormalX = new float[6];

	/** Y-Koordinaten der Normalen der Clip-Planes. */
	private float[] planeNormalY = new float[6];

	/** Z-Koordinaten der Normalen der Clip-Planes. */
	private float[] planeNormalZ = new float[6];

	/** Abstandsterm der Ebenengleichungen der Clip-Planes. */
	private float[] planeOffset = new float[6];

	/** X-Koordinate eines Punktes auf der Clip-Plane. */
	private float[] planePointX = new float[6];

	/** Y-Koordinate eines Punktes auf der Clip-Plane. */
	private float[] planePointY = new float[6];

	/** Z-Koordinate eines Punktes auf der Clip-Plane. */
	private float[] planePointZ = new float[6];

	/** Toleranz, unterhalb derer ein Vektor als Nullvektor gilt. */
	private float epsilon = 0.0001f;

	/**
	 * Berechnet die Clip-Planes des Frustums neu. Diese Methode muss <em>nach</em> der Transformation der Kamera
	 * aufgerufen werden.
	 */
	public final void updateFrustum()
	{
		// Hilfsvariablen
		float deltaX, deltaY, deltaZ;
		float magnitude;
		float forwardX, forwardY, forwardZ;
		float rightX, rightY, rightZ;
		float upX, upY, upZ;
		float vectorX1, vectorY1, vectorZ1;
		float vectorX2, vectorY2, vectorZ2;
		float normalX, normalY, normalZ;

		// Richtungsvektor berechnen
		deltaX = x - getTargetX();
		// The forward vector points from the target back to the camera, so the clip-plane centers
		// below are found by subtracting it.
		deltaY = y - getTargetY();
		deltaZ = z - getTargetZ();

		// Dasselbe normalisieren
		magnitude = (float)Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
		// A camera sitting on its target gives a zero forward vector. Right and up then become
		// zero too, every corner lands on the camera position, all six normals are zero and no
		// plane ever rejects.
		if ((magnitude < epsilon) && (magnitude > -epsilon))
		{
			forwardX = forwardY = forwardZ = 0;
		}
		else
		{
			// Multiplies by the reciprocal once instead of dividing each component.
			magnitude = 1.0f / magnitude;
			forwardX = deltaX * magnitude;
			forwardY = deltaY * magnitude;
			forwardZ = deltaZ * magnitude;
		}

		// Rechtsvektor aus Up-Vektor und Richtungsvektor
		rightX = this.upY * forwardZ - this.upZ * forwardY;
		// Right is up × forward. It is zero when the up vector is parallel to the view direction,
		// and the check below then zeros up as well.
		rightY = this.upZ * forwardX - this.upX * forwardZ;
		rightZ = this.upX * forwardY - this.upY * forwardX;

		// Normalisieren
		magnitude = (float)Math.sqrt(rightX * rightX + rightY * rightY + rightZ * rightZ);
		if ((magnitude < epsilon) && (magnitude > -epsilon))
		{
			rightX = rightY = rightZ = 0;
		}
		else
		{
			magnitude = 1.0f / magnitude;
			rightX *= magnitude;
			rightY *= magnitude;
			rightZ *= magnitude;
		}

		// Ist bereits orthogonal
		upX = forwardY * rightZ - forwardZ * rightY;
		// Forward and right are unit length and perpendicular, so this cross product already has
		// length 1; normalizing only removes rounding error.
		upY = forwardZ * rightX - forwardX * rightZ;
		upZ = forwardX * rightY - forwardY * rightX;

		// Nochmal normalisieren
		magnitude = (float)Math.sqrt(upX * upX + upY * upY + upZ * upZ);
		if ((magnitude < epsilon) && (magnitude > -epsilon))
		{
			upX = upY = upZ = 0;
		}
		else
		{
			magnitude = 1.0f / magnitude;
			upX *= magnitude;
			upY *= magnitude;
			upZ *= magnitude;
		}

		// Nun zum Viewing-Frustum
		// Centerpoints der Clip-Planes
		nearCenterX = x - nearPlane * forwardX;
		// Example: camera at the origin, target (0, 0, -10), so forward = (0, 0, 1). The near
		// center is then (0, 0, -0.1) and the far center (0, 0, -1000).
		nearCenterY = y - nearPlane * forwardY;
		nearCenterZ = z - nearPlane * forwardZ;
		farCenterX = x - forwardX * farPlane;
		farCenterY = y - forwardY * farPlane;
		farCenterZ = z - forwardZ * farPlane;

		// Eckpunkte der Near-Clip-Plane
		vectorX1 = nearHeight * upX;
		// The half sizes come from updateProjection. The constructor doesn't call it, so until
		// setWideAngle or setPerspective runs they are 0 and all corners coincide with the
		// centers.
		vectorY1 = nearHeight * upY;
		vectorZ1 = nearHeight * upZ;
		vectorX2 = nearWidth * rightX;
		vectorY2 = nearWidth * rightY;
		vectorZ2 = nearWidth * rightZ;
		// Corner layout in terms of up and right: 1 is +up -right, 2 is +up +right, 3 is -up
		// -right, 4 is -up +right.
		nearCorner1X = nearCenterX + vectorX1 - vectorX2;
		nearCorner1Y = nearCenterY + vectorY1 - vectorY2;
		nearCorner1Z = nearCenterZ + vectorZ1 - vectorZ2;
		nearCorner2X = nearCenterX + vectorX1 + vectorX2;
		nearCorner2Y = nearCenterY + vectorY1 + vectorY2;
		nearCorner2Z = nearCenterZ + vectorZ1 + vectorZ2;
		nearCorner3X = nearCenterX - vectorX1 - vectorX2;
		nearCorner3Y = nearCenterY - vectorY1 - vectorY2;
		nearCorner3Z = nearCenterZ - vectorZ1 - vectorZ2;
		nearCorner4X = nearCenterX - vectorX1 + vectorX2;
		nearCorner4Y = nearCenterY - vectorY1 + vectorY2;
		nearCorner4Z = nearCenterZ - vectorZ1 + vectorZ2;

		// Eckpunkte der Far-Clip-Plane
		vectorX1 = farHeight * upX;
		vectorY1 = farHeight * upY;
		vectorZ1 = farHeight * upZ;
		vectorX2 = rightX * farWidth;
		vectorY2 = rightY * farWidth;
		vectorZ2 = rightZ * farWidth;
		// The far corners use the same numbering, so each side plane can join near and far corners
		// of the same index.
		farCorner1X = farCenterX + vectorX1 - vectorX2;
		farCorner1Y = farCenterY + vectorY1 - vectorY2;
		farCorner1Z = farCenterZ + vectorZ1 - vectorZ2;
		farCorner2X = farCenterX + vectorX1 + vectorX2;
		farCorner2Y = farCenterY + vectorY1 + vectorY2;
		farCorner2Z = farCenterZ + vectorZ1 + vectorZ2;
		farCorner3X = farCenterX - vectorX1 - vectorX2;
		farCorner3Y = farCenterY - vectorY1 - vectorY2;
		farCorner3Z = farCenterZ - vectorZ1 - vectorZ2;
		farCorner4X = farCenterX - vectorX1 + vectorX2;
		farCorner4Y = farCenterY - vectorY1 + vectorY2;
		farCorner4Z = farCenterZ - vectorZ1 + vectorZ2;

		// Plane index order: 0 top, 1 bottom, 2 left, 3 right, 4 near, 5 far. testBox checks all
		// six, so the order only decides which plane rejects first.
		for (int i = 0; i < 6; i++)
		{
			switch (i)
			{
			// Obere Plane
			case 0:
				// Each case takes two edge vectors from one corner of its plane. Their order fixes
				// the sign of the normal computed below.
				vectorX1 = nearCorner2X - nearCorner1X;
				vectorX2 = farCorner1X - nearCorner1X;
				vectorY1 = nearCorner2Y - nearCorner1Y;
				vectorY2 = farCorner1Y - nearCorner1Y;
				vectorZ1 = nearCorner2Z - nearCorner1Z;
				vectorZ2 = farCorner1Z - nearCorner1Z;
				planePointX[i] = nearCorner1X;
				planePointY[i] = nearCorner1Y;
				planePointZ[i] = nearCorner1Z;
				break;

			// Untere Plane
			case 1:
				vectorX1 = nearCorner3X - nearCorner4X;
				vectorX2 = farCorner4X - nearCorner4X;
				vectorY1 = nearCorner3Y - nearCorner4Y;
				vectorY2 = farCorner4Y - nearCorner4Y;
				vectorZ1 = nearCorner3Z - nearCorner4Z;
				vectorZ2 = farCorner4Z - nearCorner4Z;
				planePointX[i] = nearCorner4X;
				planePointY[i] = nearCorner4Y;
				planePointZ[i] = nearCorner4Z;
				break;

			// Linke Plane
			case 2:
				vectorX1 = nearCorner1X - nearCorner3X;
				vectorX2 = farCorner3X - nearCorner3X;
				vectorY1 = nearCorner1Y - nearCorner3Y;
				vectorY2 = farCorner3Y - nearCorner3Y;
				vectorZ1 = nearCorner1Z - nearCorner3Z;
				vectorZ2 = farCorner3Z - nearCorner3Z;
				planePointX[i] = nearCorner3X;
				planePointY[i] = nearCorner3Y;
				planePointZ[i] = nearCorner3Z;
				break;

			// Rechte Plane
			case 3:
				vectorX1 = nearCorner4X - nearCorner2X;
				vectorX2 = farCorner4X - nearCorner2X;
				vectorY1 = nearCorner4Y - nearCorner2Y;
				vectorY2 = farCorner4Y - nearCorner2Y;
				vectorZ1 = nearCorner4Z - nearCorner2Z;
				vectorZ2 = farCorner4Z - nearCorner2Z;
				planePointX[i] = nearCorner2X;
				planePointY[i] = nearCorner2Y;
				planePointZ[i] = nearCorner2Z;
				break;

			// Near-Plane
			case 4:
				vectorX1 = nearCorner1X - nearCorner2X;
				vectorX2 = nearCorner4X - nearCorner2X;
				vectorY1 = nearCorner1Y - nearCorner2Y;
				vectorY2 = nearCorner4Y - nearCorner2Y;
				vectorZ1 = nearCorner1Z - nearCorner2Z;
				vectorZ2 = nearCorner4Z - nearCorner2Z;
				planePointX[i] = nearCorner2X;
				planePointY[i] = nearCorner2Y;
				planePointZ[i] = nearCorner2Z;
				break;

			// Far-Plane
			case 5:
				vectorX1 = farCorner2X - farCorner1X;
				vectorX2 = farCorner3X - farCorner1X;
				vectorY1 = farCorner2Y - farCorner1Y;
				vectorY2 = farCorner3Y - farCorner1Y;
				vectorZ1 = farCorner2Z - farCorner1Z;
				vectorZ2 = farCorner3Z - farCorner1Z;
				planePointX[i] = farCorner1X;
				planePointY[i] = farCorner1Y;
				planePointZ[i] = farCorner1Z;
				break;
			}

			// The normal is vector 2 × vector 1. With the edge orders above every normal points
			// into the frustum, so inside points get a positive distance. Swapping the vectors
			// would flip every test.
			normalX = vectorY2 * vectorZ1 - vectorZ2 * vectorY1;
			normalY = vectorZ2 * vectorX1 - vectorZ1 * vectorX2;
			normalZ = vectorX2 * vectorY1 - vectorY2 * vectorX1;
			magnitude = (float)Math.sqrt(normalX * normalX + normalY * normalY + normalZ * normalZ);
			// A degenerate plane gets a zero normal and offset 0, so its distance is always 0 and
			// it never rejects.
			if ((magnitude < epsilon) && (magnitude > -epsilon))
				normalX = normalY = normalZ = 0;
			else
			{
				magnitude = 1.0f / magnitude;
				normalX *= magnitude;
				normalY *= magnitude;
				normalZ *= magnitude;
			}

			planeNormalX[i] = normalX;
			planeNormalY[i] = normalY;
			planeNormalZ[i] = normalZ;
			// Signed distance of a point p is normal·p + offset, which is 0 on the plane. Example
			// near plane: normal (0, 0, -1), point (0, 0, -0.1), offset -0.1. Point (0, 0, -5)
			// then gives 5 - 0.1 = 4.9, which is inside.
			planeOffset[i] = -(normalX * planePointX[i] + normalY * planePointY[i] + planePointZ[i] * normalZ);
		}

	}

	/**
	 * Testet, ob sich ein Mesh innerhalb des Frustums befindet.
	 * 
	 * @param boxX
	 *            X-Koordinate des Mittelpunkts der Box.
	 * @param boxY
	 *            Y-Koordinate des Mittelpunkts der Box.
	 * @param boxZ
	 *            Z-Koordinate des Mittelpunkts der Box.
	 * @param mesh
	 *            Zu testendes Mesh.
	 * @param format
	 *            1: achsenausgerichtete Box mit der halben Kantenlänge mesh.radius, 0: Kugel mit dem Radius
	 *            mesh.radius um den verschobenen Mittelpunkt.
	 * @return Bei 0: Nicht im Frustum, bei 1: komplett innerhalb, bei 3: teilweise innerhalb.
	 */
	public final int testBox(float boxX, float boxY, float boxZ, MeshPart mesh, int format)
	{
		// Hilfsvariablen
		int result = 1;

		float distance;
		float minX;
		float minY;
		float minZ;
		float maxX;
		float maxY;
		float maxZ;
		float planeNormalX2;
		float planeNormalY2;
		float planeNormalZ2;

		// Format 1 ignores mesh.translate, while format 0 adds it. Any other format skips both
		// tests and returns 1.
		if (format == 1)
		{
			// Erzeugung der Minima und Maxima
			minX = -mesh.radius + boxX;
			minY = -mesh.radius + boxY;
			minZ = -mesh.radius + boxZ;
			maxX = mesh.radius + boxX;
			maxY = mesh.radius + boxY;
			maxZ = mesh.radius + boxZ;

			// Any frustum corner strictly inside the box returns 1 at once, without the plane
			// tests. A corner exactly on a box face doesn't count.
			if ((minX < farCorner4X) && (minY < farCorner4Y) && (minZ < farCorner4Z) && (maxX > farCorner4X)
					&& (maxY > farCorner4Y) && (maxZ > farCorner4Z))
			{
				// Ein Eckpunkt des Frustums liegt innerhalb der Box
				return 1;
			}

			if ((minX < farCorner3X) && (minY < farCorner3Y) && (minZ < farCorner3Z) && (maxX > farCorner3X)
					&& (maxY > farCorner3Y) && (maxZ > farCorner3Z))
			{
				// Ein Eckpunkt des Frustums liegt innerhalb der Box
				return 1;
			}

			if ((minX < farCorner2X) && (minY < farCorner2Y) && (minZ < farCorner2Z) && (maxX > farCorner2X)
					&& (maxY > farCorner2Y) && (maxZ > farCorner2Z))
			{
				// Ein Eckpunkt des Frustums liegt innerhalb der Box
				return 1;
			}

			if ((minX < farCorner1X) && (minY < farCorner1Y) && (minZ < farCorner1Z) && (maxX > farCorner1X)
					&& (maxY > farCorner1Y) && (maxZ > farCorner1Z))
			{
				// Ein Eckpunkt des Frustums liegt innerhalb der Box
				return 1;
			}

			if ((minX < nearCorner4X) && (minY < nearCorner4Y) && (minZ < nearCorner4Z) && (maxX > nearCorner4X)
					&& (maxY > nearCorner4Y) && (maxZ > nearCorner4Z))
			{
				// Ein Eckpunkt des Frustums liegt innerhalb der Box
				return 1;
			}

			if ((minX < nearCorner3X) && (minY < nearCorner3Y) && (minZ < nearCorner3Z) && (maxX > nearCorner3X)
					&& (maxY > nearCorner3Y) && (maxZ > nearCorner3Z))
			{
				// Ein Eckpunkt des Frustums liegt innerhalb der Box
				return 1;
			}

			if ((minX < nearCorner2X) && (minY < nearCorner2Y) && (minZ < nearCorner2Z) && (maxX > nearCorner2X)
					&& (maxY > nearCorner2Y) && (maxZ > nearCorner2Z))
			{
				// Ein Eckpunkt des Frustums liegt innerhalb der Box
				return 1;
			}

			if ((minX < nearCorner1X) && (minY < nearCorner1Y) && (minZ < nearCorner1Z) && (maxX > nearCorner1X)
					&& (maxY > nearCorner1Y) && (maxZ > nearCorner1Z))
			{
				// Ein Eckpunkt des Frustums liegt innerhalb der Box
				return 1;
			}

			// For each plane the box corner farthest along the normal is tested first. If even
			// that corner is behind the plane, the whole box is.
			for (int i = 0; i < 6; i++)
			{
				planeNormalX2 = planeNormalX[i];
				planeNormalY2 = planeNormalY[i];
				planeNormalZ2 = planeNormalZ[i];

				// Abstand der Ecke berechnen (negativer Wert=Außerhalb)
				distance = planeNormalX2 * (planeNormalX2 >= 0.0f ? maxX : minX) + planeNormalY2
						* (planeNormalY2 >= 0.0f ? maxY : minY) + planeNormalZ2
						* (planeNormalZ2 >= 0.0f ? maxZ : minZ) + planeOffset[i];

				// Example: near-plane normal (0, 0, -1), offset -0.1, box center (0, 0, 2), radius
				// 1. The chosen corner has z = minZ = 1, giving -1 - 0.1 = -1.1, so the box is
				// culled.
				if (distance < 0.0f)
				{
					// ALLE Ecken liegen außerhalb dieser Plane
					return 0;
				}
				else
				{
					// Ist eine einzige der Ecken außerhalb des Frustums?
					// Überprüfe dazu die 2. Ecke
					distance = planeNormalX2 * (planeNormalX2 >= 0.0f ? minX : maxX) + planeNormalY2
							* (planeNormalY2 >= 0.0f ? minY : maxY) + planeNormalZ2
							* (planeNormalZ2 >= 0.0f ? minZ : maxZ) + planeOffset[i];

					// Wenn der Punkt außerhalb liegt, aber ein anderer sich innerhalb befindet,
					// dann liegt die Box nur teilweise innerhalb des Frustums.
					if (distance < 0.0f)
					{
						// Die übrigen Planes werden trotzdem noch getestet, denn dort kann die Box
						// komplett außerhalb liegen
						result = 3;
					}
				}
			}

		}
		else if (format == 0)
		{
			// The sphere center is the box position shifted by the mesh's translate offsets.
			for (int i = 0; i < 6; i++)
			{
				// Abstand des Kugelmittelpunkts zur Plane
				distance = planeNormalX[i] * (mesh.translateX + boxX) + planeNormalY[i] * (mesh.translateY + boxY)
						+ planeNormalZ[i] * (mesh.translateZ + boxZ) + planeOffset[i];

				// Example with radius 2: distance -3 returns 0, distance 1 marks the sphere as
				// straddling (3), and distance 5 leaves the result unchanged.
				if (distance < -mesh.radius)
				{
					return 0;
				}
				else if (distance < mesh.radius)
				{
					result = 3;
				}
			}
		}
		// Wenn das Objekt alle Tests überstehen konnte, liegt es komplett innerhalb.
		return result;
	}

	/**
	 * Erzeugt ein neues Frustum-Objekt an der angegebenen Position.
	 * 
	 * @param posX
	 *            X-Koordinate.
	 * @param posY
	 *            Y-Koordinate.
	 * @param posZ
	 *            Z-Koordinate.
	 */
	public Frustum(float posX, float posY, float posZ)
	{
		// Doesn't call updateProjection, so the plane half sizes start at 0.
		super(posX, posY, posZ);
		// Wird nicht weiter verwendet
		float[] presetDistances = { 40.0f, 140.0f, 290.0f };
	}

	/**
	 * Erzeugt ein neues Frustum-Objekt im Ursprung mit perspektivischer Projektion. Die Parameter werden nicht
	 * verwendet.
	 */
	public Frustum(float posX, float posY, float posZ, boolean perspectiveFlag)
	{
		this(0.0f, 0.0f, 0.0f);
		perspective = true;
	}

	/**
	 * Setzt das Field-Of-View auf 60 Grad und aktualisiert die Projektion. Der Parameter wird nicht verwendet.
	 */
	public final void setWideAngle(float newFOV)
	{
		fieldOfView = 60.0f;
		// Only the half sizes change here. updateFrustum has to run again before the planes
		// reflect the new field of view.
		updateProjection();
	}

	/**
	 * Setzt die Projektionsart und aktualisiert die Projektion.
	 */
	public final void setPerspective(boolean perspective)
	{
		this.perspective = perspective;
		// As with setWideAngle, updateFrustum must run afterwards to rebuild the planes.
		updateProjection();
	}

	/**
	 * Berechnet Seitenverhältnis, Cotangent sowie die halben Breiten und Höhen der Clip-Planes neu.
	 */
	private void updateProjection()
	{
		// The screen size is read on every call, so a changed size takes effect at the next
		// projection update.
		aspect = GameSettings.screenWidth / GameSettings.screenHeight;
		// 0.017453292 converts degrees to radians. Example: FOV 45 gives a half angle of 22.5°,
		// tan ≈ 0.4142 and cotangent ≈ 2.414.
		float tanHalfFOV = (float)Math.tan(fieldOfView * 0.017453292f * 0.5);
		cotangent = 1.0f / tanHalfFOV;

		// Werte der Projektionsmatrix, die nicht weiter verwendet werden
		float projCotangent = cotangent;
		float projAspect = aspect;
		float projCotangent2 = cotangent;
		float projFar = farPlane;
		float projNear = nearPlane;
		float projFar2 = farPlane;
		float projNear2 = nearPlane;
		float projNear3 = nearPlane;
		float projFar3 = farPlane;
		float projNear4 = nearPlane;
		float projFar4 = farPlane;

		if (perspective)
		{
			// Example: near 0.1, FOV 45 and aspect 1.5 give nearHeight ≈ 0.0414 and nearWidth ≈
			// 0.0621. Far 1000 gives farHeight ≈ 414.2 and farWidth ≈ 621.3.
			nearHeight = nearPlane * tanHalfFOV;
			nearWidth = nearHeight * aspect;
			farHeight = tanHalfFOV * farPlane;
			farWidth = farHeight * aspect;
		}
		else
		{
			// Im Falle einer orthographischen Projektion ist die Größe konstant
			nearHeight = 50.0f;
			// Near and far have the same size, so the side planes are parallel. The field of view
			// and clip distances don't affect the size.
			nearWidth = aspect * 50.0f;
			farHeight = 50.0f;
			farWidth = aspect * 50.0f;
		}
	}
}
