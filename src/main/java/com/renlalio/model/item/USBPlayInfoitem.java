/*
 * Serializable record of one USB-played media file: md5, type, name, and start and end time
 * strings.
 */
package com.renlalio.model.item;

import java.io.Serializable;

public class USBPlayInfoitem implements Serializable {
      public String mediaMd5;
      public String mediaType;
      public String mediaName;
      public String Stime;
      public String Etime;
}
