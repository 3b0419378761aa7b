/*
 * Abstract serializable base that carries a file extension, defaulting to ".po", and a private
 * path string.
 */
package net.po.enceladus.scene.resource;

import java.io.Serializable;

public abstract class PoResource implements Serializable {

   public String extension = ".po";


   private String path;

}
