/*
 * Lazily creates one shared holder that loads an icon image from the classpath once at
 * construction and hands out copies scaled to fit a requested box while keeping the aspect ratio.
 * When display is switched off, loading failed or a size is zero, callers get a blank transparent
 * image instead.
 */
package de.galraro.pegasus.api.util;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Singleton to access the pegasus icon.
 */
public class PegasusIcon {
	private static final String IMAGE_PATH = "de/galraro/pegasus/api/res/pegasus_500.png";
	
	private BufferedImage image = null;
	private boolean show = true;
	
	private PegasusIcon() {
		loadImage();
	}
	
	/**
	 * The instance is built on the first getInstance call, and JVM class initialization makes that
	 * creation thread-safe.
	 */
	private static class PegasusSymbolHolder {
		private static final PegasusIcon INSTANCE = new PegasusIcon();
	}
	
	/**
     * Get an instance of the current pegasus symbol resource holder.
     * 
     * @return symbol resource holder
     */
    public static PegasusIcon getInstance() {
        return PegasusSymbolHolder.INSTANCE;
    }
	
	public Image getScaledImage(int width, int height) {
		// A zero dimension is replaced by 1, because a BufferedImage needs a positive width and
		// height.
		if (!show || image == null || width == 0 || height == 0) {
			return new BufferedImage(width == 0 ? 1 : width, height == 0 ? 1 : height, BufferedImage.TYPE_INT_ARGB);
		}
		
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		
		double scalex = (double) width / imageWidth;
	    double scaley = (double) height / imageHeight;
	    
	    // The smaller factor keeps the image inside the box: a 400x200 image asked for 100x100
	    // gives 0.25 and 0.5, so the result is 100x50.
	    double imageScale = Math.min(scalex, scaley);
		
		return image.getScaledInstance((int) (imageWidth * imageScale), (int) (imageHeight * imageScale), BufferedImage.SCALE_SMOOTH); 
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
    
    private void loadImage() {
		InputStream logoStream = null;
	    try {
	    	ClassLoader clsLoader = Thread.currentThread().getContextClassLoader();
			URL resource = clsLoader.getResource(IMAGE_PATH);
			if (resource == null) {
				// The leading slash makes the class-relative lookup resolve from the classpath
				// root, like the class loader path.
				logoStream = PegasusIcon.class.getResourceAsStream("/" + IMAGE_PATH);
			} else {
				logoStream = resource.openStream();
			}
		
		    if (logoStream != null) {
				// If reading fails, the exception is swallowed and image stays null, so
				// getScaledImage returns blank images.
				image = ImageIO.read(logoStream);
		    }
	    } catch (IOException e) {
		} finally {
			if (logoStream != null)
				try {
					logoStream.close();
				} catch (IOException e) {
				}
		}
	}
  
}
