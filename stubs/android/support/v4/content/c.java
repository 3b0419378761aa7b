// Stand-in for Play services' PendingResult (obfuscated name in this build); a type only.
package android.support.v4.content;

public interface c {
}
