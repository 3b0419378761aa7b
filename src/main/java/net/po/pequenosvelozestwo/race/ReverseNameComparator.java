/*
 * Orders TriangleMesh objects by surface name in descending order, because it compares b's name
 * with a's; any other element type throws ClassCastException.
 */
package net.po.pequenosvelozestwo.race;

import java.util.Comparator;

import net.po.enceladus.command.TriangleMesh;

final class ReverseNameComparator implements Comparator {
    ReverseNameComparator(RaceScreen raceScreen) {
    }

    @Override
    public final int compare( Object a, Object b ) {
        return ((TriangleMesh)b).getSurface().name.compareTo(((TriangleMesh)a).getSurface().name);
    }
}
