/*
 * Contract for writing an object to, and reading it back from, Java object streams.
 */
package net.po.enceladus.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public interface ObjectSerializer {

    void writeObject(Object o, ObjectOutputStream out) throws IOException;

    Object readObject(ObjectInputStream in) throws IOException;

}
