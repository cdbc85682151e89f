package com.calvalio.themonsteronefree;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

/**
 * A collection of methods to create primitive objects in jPCT
 * 
 *
 */

public class Object3DHelper {
	
	/**
	 * Builds only the front face, at z = -zwidth, as two triangles spanning 2*xwidth by 2*height.
	 * It is not centred in depth.
	 */
	public static Object3D createPlane(float xwidth, float height, float zwidth){
		// Room for four triangles, though only two are added.
		Object3D box = new Object3D(4);
		
	    // Arguments are half extents: xwidth 1 gives a face 2 units wide. Negative y is named
	    // upper because jPCT's y axis points down.
	    SimpleVector upperLeftFront  = new SimpleVector(-xwidth, -height, -zwidth);
	    SimpleVector upperRightFront = new SimpleVector( xwidth, -height, -zwidth);
	    SimpleVector lowerLeftFront  = new SimpleVector(-xwidth,  height, -zwidth);
	    SimpleVector lowerRightFront = new SimpleVector( xwidth,  height, -zwidth);
		
	    // Texture coordinates run 0 to 1 across the quad, so a texture is drawn once over the
	    // whole plane.
	    box.addTriangle(upperLeftFront, 0, 0, lowerLeftFront, 0, 1, upperRightFront, 1, 0);
	    box.addTriangle(upperRightFront, 1, 0, lowerLeftFront, 0, 1, lowerRightFront, 1, 1);
	    
	  
	    
	    return box;
	    
	    
	}
	
	/**
	 * Create a cube using vectors. The origin of the cube is at the center
	 * 
	 * @param xwidth
	 *            The x width
	 * @param height
	 *            The height
	 * @param zwidth
	 *            The z width
	 * @return A cube (An Object3D)
	 */
	public static Object3D createCube(float xwidth, float height, float zwidth) {

		// Six faces of two triangles each.
		Object3D box = new Object3D(12);

		// Front left top
		SimpleVector upperLeftFront = new SimpleVector(-xwidth, -height,
				-zwidth);
		// Front right top
		SimpleVector upperRightFront = new SimpleVector(xwidth, -height,
				-zwidth);
		// Front left bottom
		SimpleVector lowerLeftFront = new SimpleVector(-xwidth, height, -zwidth);
		// Front right bottom
		SimpleVector lowerRightFront = new SimpleVector(xwidth, height, -zwidth);

		// Back left top
		SimpleVector upperLeftBack = new SimpleVector(-xwidth, -height, zwidth);
		// Back right top
		SimpleVector upperRightBack = new SimpleVector(xwidth, -height, zwidth);
		// Back left bottom
		SimpleVector lowerLeftBack = new SimpleVector(-xwidth, height, zwidth);
		// Back right bottom
		SimpleVector lowerRightBack = new SimpleVector(xwidth, height, zwidth);

		// Each face maps texture coordinates 0 to 1, so a texture is drawn once per face.
		box.addTriangle(upperLeftFront, 0, 0, lowerLeftFront, 0, 1,
				upperRightFront, 1, 0);
		box.addTriangle(upperRightFront, 1, 0, lowerLeftFront, 0, 1,
				lowerRightFront, 1, 1);

		box.addTriangle(upperLeftBack, 1, 0, upperRightBack, 0, 0,
				lowerLeftBack, 1, 1);
		box.addTriangle(upperRightBack, 0, 0, lowerRightBack, 0, 1,
				lowerLeftBack, 1, 1);

		box.addTriangle(upperLeftBack, 0, 0, upperLeftFront, 0, 1,
				upperRightBack, 1, 0);
		box.addTriangle(upperRightBack, 1, 0, upperLeftFront, 0, 1,
				upperRightFront, 1, 1);

		box.addTriangle(lowerLeftBack, 0, 0, lowerRightBack, 1, 0,
				lowerLeftFront, 0, 1);
		box.addTriangle(lowerRightBack, 1, 0, lowerRightFront, 1, 1,
				lowerLeftFront, 0, 1);

		box.addTriangle(upperLeftFront, 1, 0, upperLeftBack, 0, 0,
				lowerLeftFront, 1, 1);
		box.addTriangle(upperLeftBack, 0, 0, lowerLeftBack, 0, 1,
				lowerLeftFront, 1, 1);

		box.addTriangle(upperRightFront, 0, 0, lowerRightFront, 0, 1,
				upperRightBack, 1, 0);
		box.addTriangle(upperRightBack, 1, 0, lowerRightFront, 0, 1,
				lowerRightBack, 1, 1);

		return box;
	}

}
