/*
 * Unchecked exception for SVG parsing failures, accepting a message, a cause, or both.
 */
package com.meldaro.android.svg;

public class SVGParseException extends RuntimeException {
   public SVGParseException(String message) {
      super(message);
   }

   public SVGParseException(String message, Throwable cause) {
      super(message, cause);
   }

   public SVGParseException(Throwable cause) {
      super(cause);
   }
}
