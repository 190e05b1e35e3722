/*
 * Converts points between coordinate spaces. computeWindowPosition projects a 3D position through
 * the stored column-major 4x4 matrix, so setMVPMatrix must be called first. The static helpers
 * treat points as percentages (0–100) and either rescale them about the centre 50 using
 * InputManager's SAR and DAR, or turn them into pixels using frame or display sizes.
 * stringFromMatrix formats a matrix as text.
 */
package com.dorvano.client.dependencies.wikitude;

import com.dorvano.client.video.InputManager;
import com.jackfelle.jfkit.data.Geometry;

import java.util.Locale;

public class TransformationHelper{
	
    private static String TAG = TransformationHelper.class.getName();
	public float[] mvpMatrix;
	
	public void setMVPMatrix(float[] mvp){
		mvpMatrix = mvp;
	}
    
	public Geometry.Point computeWindowPosition(Geometry.Point3D position) {
		
        if (position == null) return null;
        
        final float[] array = this.mvpMatrix;

        // Only the x, y and w rows are needed because the result is two-dimensional. If w is 0,
        // the float division yields infinity or NaN rather than throwing.
        final float x  = ( position.getX() * array[0] ) + ( position.getY() * array[4] ) + ( position.getZ() * array[8] ) + ( 1 * array[12] );
        final float y  = ( position.getX() * array[1] ) + ( position.getY() * array[5] ) + ( position.getZ() * array[9] ) + ( 1 * array[13] );
        final float w  = ( position.getX() * array[3] ) + ( position.getY() * array[7] ) + ( position.getZ() * array[11] ) + ( 1 * array[15] );

        final Geometry.Point point = new Geometry.Point( x / w, y / w );

        return point;
    }
	
	public static String stringFromMatrix(float[] matrix, int rows, int cols){
		float glslmatrix[] = matrix;
    	StringBuilder mmresult = new StringBuilder();
    	for(int row = 0; row < rows; row++){
    		StringBuilder mmline = new StringBuilder();
    		mmline.append("\n[");
    		for(int col = 0; col < cols; col++){
    			// Indexes row-major (row*cols+col), unlike the column-major reads above. Locale.US
    			// forces a '.' decimal separator, and each value is padded to 11 characters.
    			mmline.append(String.format(Locale.US, "%11.5f", glslmatrix[row*cols+col]));
    		}
    		mmresult.append(mmline.append("]"));
    	}
    	mmresult.append("\n");
    	return mmresult.toString();
    }
	public static Geometry.Point screwedRemoteToRelativeStream(Geometry.Point inputScrewedRemote){
		float x = inputScrewedRemote.getX();
		float y = inputScrewedRemote.getY();
    	
		float dar = InputManager.getDAR();
		float sar = InputManager.getSAR();
        x = ( x - 0 ) * 1;
        
        // Scales y about 50 by sar/dar. For example, with y=0, sar=1 and dar=2: (0-50)*0.5+50 =
        // 25.
        y = ( y - 50 ) * sar / dar + 50;
         
        return new Geometry.Point(x,y);
	}
	
	public static Geometry.Point relativeStreamToRelativeDisplay(Geometry.Point inputRelativeStream){
		float x = inputRelativeStream.getX();
		float y = inputRelativeStream.getY();
		
		// Only one axis changes. A ratio of 2 moves x=75 to 100, and a ratio of exactly 1 leaves
		// the point unchanged.
		float distinctionRatio = InputManager.getSAR() / InputManager.getDAR();
		if(distinctionRatio > 1){
			x = ( x - 50 ) * distinctionRatio + 50;
		}
		if(distinctionRatio < 1){
			y = ( y - 50 ) / distinctionRatio + 50;
		}
 		return new Geometry.Point(x,y);
	}
	
	public static Geometry.Point relativeDisplayToRelativeStream(Geometry.Point inputRelativeDisplay){
		float x = inputRelativeDisplay.getX();
		float y = inputRelativeDisplay.getY();
		
		// Undoes relativeStreamToRelativeDisplay with the same ratio test.
		float distinctionRatio = InputManager.getSAR() / InputManager.getDAR();
		if(distinctionRatio > 1){
			x = ( x - 50 ) / distinctionRatio + 50;
		}
		if(distinctionRatio < 1){
			y = ( y - 50 ) * distinctionRatio + 50;
		}
		return new Geometry.Point(x,y);
	}
	
	public static Geometry.Point relativeStreamToAbsoluteStream(Geometry.Point inputRelativeStream){
		float x = inputRelativeStream.getX();
		float y = inputRelativeStream.getY();
		// Percent to pixels: x=50 with a 1920-pixel-wide frame gives 960.
		return new Geometry.Point(x * InputManager.getFrameWidth() / 100.0f, y * InputManager.getFrameHeight() / 100.0f);
	}
	
	public static Geometry.Point relativeStreamToAbsoluteDisplay(Geometry.Point inputRelativeStream){
		// Aspect correction runs before the pixel scaling.
		Geometry.Point relativeDisplayCoordinate = relativeStreamToRelativeDisplay(inputRelativeStream);
		return new Geometry.Point(relativeDisplayCoordinate.getX() * InputManager.getDisplayWidth() / 100.0f,
				relativeDisplayCoordinate.getY() * InputManager.getDisplayHeight() / 100.0f);
	}
}
