package org.brametro.handbook;

/**
 * Very simple class to store the serialVersionUID of the handbook project.
 */
public class HandbookSerialVersionUID {

  /**
   * Shared by every serializable class in the project; changing it breaks reading of streams
   * written with the old value.
   */
  public static final long SERIAL_VERSION_UID = 3048450144849904170L;

  private HandbookSerialVersionUID() {
  }

}
