/*
 * Loads images from the images directory through one lazily created shared instance, caching each
 * result by the requested name. Pixels matching the top-left colour become transparent, and a name
 * containing "_disable" loads the base file and greys it. Icons are built from the cached images
 * and kept in a second cache.
 */
package wavemanager.ui;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconManager {
    
    private static IconManager g_instance;
    
    public static IconManager getInstance() {
        if (g_instance == null) {
            g_instance = new IconManager();
        }
        return g_instance;
    }
    
    private HashMap<String, Image> fLoadedImages = new HashMap<String, Image>();
    private HashMap<String, Icon> fLoadedIcons = new HashMap<String, Icon>();
    
    /**
     * Unreadable or undecodable files, including those for which ImageIO finds no reader and
     * returns null, fall into the catch block and yield a solid 16 by 16 placeholder. The
     * placeholder is cached too, so a failed name is not retried.
     */
    public Image loadImage(String name) {
        if (fLoadedImages.get(name) != null) {
            return fLoadedImages.get(name);
        } else {
            // cache under the requested name, including any "_disable" suffix
            String key = name;
            try {
                
                boolean isDisable = false;                
                if (name.contains("_disable")) {
                    // For example, "play_disable.png" reads images/play.png but is cached under
                    // "play_disable.png", so enabled and disabled versions coexist.
                    name = name.replace("_disable", "");
                    isDisable = true;
                }
                
                BufferedImage bi = ImageIO.read(new File("images/" + name));
                // Copied into an ARGB image so transparent pixels can be written regardless of the
                // source format.
                BufferedImage bimage = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_ARGB);
                for (int x=0; x<bi.getWidth(); x++) {
                    for (int y=0; y<bi.getHeight(); y++) {
                        int rgb = bi.getRGB(x, y);
                        // the top-left pixel colour is treated as transparent
                        if (rgb == bi.getRGB(0,0)) {
                            bimage.setRGB(x, y, 0);
                        } else {
                            if (isDisable) {
                                // grey out: average of the colour channels, clamped to a minimum brightness
                                rgb = (((rgb&0xff) + (rgb>>8&0xff) + (rgb>>16&0xff))/3);
                                // For example 0x336699 averages (0x99 + 0x66 + 0x33) / 3 = 0x66,
                                // exactly the floor.
                                if (rgb < 0x66) {
                                    rgb = 0x66;
                                }
                                // Copies the grey into all three channels, and subtracting
                                // 0x1000000 wraps the int so the alpha byte becomes 0xFF and the
                                // pixel is opaque: grey 0x80 gives 0x808080 - 0x1000000 =
                                // 0xFF808080.
                                rgb = (rgb  << 8) + (rgb << 16) + rgb - 0x1000000;
                            }                            
                            bimage.setRGB(x, y, rgb);
                        }
                    }
                }
                
                fLoadedImages.put(key, bimage);
                return bimage;
            } catch (Exception e) {
                e.printStackTrace();
                
                // return error image
                BufferedImage errimage = new BufferedImage(16,16, BufferedImage.TYPE_INT_RGB);
                for (int x=0; x<errimage.getWidth(); x++) {
                    for (int y=0; y<errimage.getHeight(); y++) {
                        errimage.setRGB(x, y, 0xFFA0A0);
                    }
                }
                
                fLoadedImages.put(key, errimage);
                return errimage;
            }
        }   
    }
    
    private Icon loadIcon(String name) {
        if (fLoadedIcons.get(name) == null) {
            // Goes through loadImage, so the icon gets the same transparency and grey handling and
            // shares the image cache.
            Image img = loadImage(name);
            fLoadedIcons.put(name, new ImageIcon(img));
        }
        return fLoadedIcons.get(name);
    }
    
    public static Image getImage(String name) {
        return getInstance().loadImage(name);
    }
    
    public static Icon getIcon(String name) {
        return getInstance().loadIcon(name);
    }
}
