/*
 * Builds a Swing icon from PNG resources chosen by the current look-and-feel, packing five scale
 * variants into one multi-resolution image so the display can pick the one matching its scaling.
 * getIcon picks a dark or light folder and asks loadImage for each variant. loadImage tries the
 * thread's context class loader first and then IconUtil's own loader, returning null when a
 * resource is missing or cannot be read.
 */
package de.galraro.pegasus.evaluator.util;

import java.awt.Image;
import java.awt.image.BaseMultiResolutionImage;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

public class IconUtil
{
  /**
   * Class-path path with no leading slash, the form ClassLoader.getResource expects; for example
   * name "close" on a dark theme gives BASE_PATH + "dark/close_150.png" for the 150 variant.
   */
  private static final String BASE_PATH = "de/galraro/pegasus/evaluator/res/img/";

  public static ImageIcon getIcon(String name)
  {
    String themeName = UIManager.getLookAndFeel().getName().toLowerCase();
    // Theme detection is only a substring test on the lower-cased look-and-feel name, so any other
    // name falls to the light set.
    boolean darkTheme = themeName.contains("dark") || themeName.contains("darcula");

    String color = darkTheme ? "dark/" : "light/";

    BufferedImage img100 = loadImage(BASE_PATH + color + name + "_100.png");
    // Without the base-size image a 1x1 transparent image is returned instead of null, so callers
    // always get a drawable icon.
    if (img100 == null)
    {
      BufferedImage dummyImg = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
      return new ImageIcon(dummyImg);
    }

    // A missing scaled variant is replaced by the 100 image.
    BufferedImage img125 = Objects.requireNonNullElse(loadImage(BASE_PATH + color + name + "_125.png"), img100);
    BufferedImage img150 = Objects.requireNonNullElse(loadImage(BASE_PATH + color + name + "_150.png"), img100);
    BufferedImage img175 = Objects.requireNonNullElse(loadImage(BASE_PATH + color + name + "_175.png"), img100);
    BufferedImage img200 = Objects.requireNonNullElse(loadImage(BASE_PATH + color + name + "_200.png"), img100);

    // img100 comes first because BaseMultiResolutionImage treats the first image as its base
    // image, which gives the icon its logical size.
    BaseMultiResolutionImage mrImg = new BaseMultiResolutionImage(new Image[]
    {
      img100, img125, img150, img175, img200
    });
    ImageIcon icon = new ImageIcon(mrImg);

    // Image.flush only drops reconstructable cached resources, and mrImg still references these
    // images.
    img100.flush();
    img125.flush();
    img150.flush();
    img175.flush();
    img200.flush();

    return icon;
  }

  private static BufferedImage loadImage(String path)
  {
    InputStream logoStream = null;
    try
    {
      // The icon's own class loader is tried only when this lookup finds nothing.
      ClassLoader clsLoader = Thread.currentThread().getContextClassLoader();
      URL resource = clsLoader.getResource(path);

      if (resource == null)
      {
        // The leading slash keeps Class.getResourceAsStream from resolving the path relative to
        // this class's package.
        logoStream = IconUtil.class.getResourceAsStream("/" + path);
      } else
      {
        logoStream = resource.openStream();
      }

      if (logoStream == null)
      {
        return null;
      }

      // ImageIO.read also returns null when no registered reader accepts the stream, so an
      // undecodable file ends in the placeholder as well.
      return ImageIO.read(logoStream);
    } catch (IOException ex)
    {
      // A read failure is treated the same as a missing file.
      return null;
    } finally
    {
      if (logoStream != null)
      {
        try
        {
          // Closing happens on every path; a failure here is ignored, since the result is already
          // decided.
          logoStream.close();
        } catch (IOException ex)
        {
        }
      }
    }
  }
}
