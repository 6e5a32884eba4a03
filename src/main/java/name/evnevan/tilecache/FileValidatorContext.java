/*
 * Accepts a tile unless its text, with newlines removed, is wholly one XML-like element.
 */
package name.evnevan.tilecache;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileValidatorContext implements TileValidator {

  private static final Pattern xmlPattern = Pattern.compile("<.*?>(.*?)(</.*?>|<.*?/>)");
  
  @Override
  public boolean isValid(byte[] tile) {
    return !isXml(tile);
  }
  
  private boolean isXml(byte[] bytes) {
    // Only \n is removed, so any \r that remains stops the dot from matching.
    String source = new String(bytes).replace("\n", "");
    Matcher matcher = xmlPattern.matcher(source);
    return matcher.matches();
  }
}
