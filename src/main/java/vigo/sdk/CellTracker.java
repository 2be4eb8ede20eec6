/*
 * Follows at most two registered cells, a primary and a secondary, across successive system cell
 * lists. Each update is turned into presentation events: snapshot for a newly tracked or
 * reassigned cell, endSnapshot for a cell that left. The public entry points are synchronized, and
 * computeCellChanges is called only from updateCells, so both cell fields are guarded by the
 * instance lock. Tracked objects are reused through assign for a new cell or update for the same
 * cell. updateCells sends the events to the SDK service and passes the registered cells' hash keys
 * to TriggersManager.
 */
package vigo.sdk;

import android.telephony.CellInfo;

import java.util.ArrayList;
import java.util.List;

import app.transporttest.CellSignalRecorder;
import app.transporttest.TriggersManager;

class CellTracker {

    /**
     * Primary comes first. Testing the secondary first is enough because every transition below
     * sets a secondary only while a primary exists.
     */
    synchronized List<RegisteredCellInfo> getActiveCells() {
        List<RegisteredCellInfo> list = new ArrayList<>();

        if (secondaryCell != null) {
            list.add(primaryCell.snapshot());
            list.add(secondaryCell.snapshot());
        } else if (primaryCell != null) {
            list.add(primaryCell.snapshot());
        }

        return list;
    }

    /**
     * Invariant: secondaryCell is non-null only when primaryCell is non-null.
     */
    private RegisteredCellInfo primaryCell = null;
    private RegisteredCellInfo secondaryCell = null;

    /**
     * Returns the events for one system list and mutates the tracked cells to match it. Lists with
     * more than two cells return no events and leave the state untouched.
     */
    private List<RegisteredCellInfo> computeCellChanges(List<CellInfo> systemList, long timestamp) {

        for (CellInfo ci : systemList) {
        }

        List<RegisteredCellInfo> presentationList = new ArrayList<>();

        if (systemList.size() > 2) {
            return presentationList;
        }

        // No cells reported: both tracked cells are ended, the primary's end event first, and the
        // state is cleared.
        if (systemList.size() == 0) {
            if (primaryCell != null) {
                presentationList.add(primaryCell.endSnapshot());
                primaryCell = null;
            }

            if (secondaryCell != null) {
                presentationList.add(secondaryCell.endSnapshot());
                secondaryCell = null;
            }

            return presentationList;
        }

        boolean handled = false;

        // One cell reported. Example: primary A and secondary B are tracked and only B is
        // reported. The events are end(A) then snapshot(B), B becomes primary and the secondary is
        // cleared.
        if (systemList.size() == 1) {
            handled = true;
            CellInfo ci = systemList.get(0);
            if (primaryCell == null) {
                primaryCell = new RegisteredCellInfo();
                primaryCell.assign(ci, timestamp);
                presentationList.add(primaryCell.snapshot());
            }
            else if (primaryCell.differsFrom(ci)) {
                // The end snapshot is taken before the same object is reassigned or replaced for
                // the new cell.
                presentationList.add(primaryCell.endSnapshot());
                if (secondaryCell == null) {
                    // No secondary to fall back on, so the primary object is reused for the new
                    // cell.
                    primaryCell.assign(ci, timestamp);
                    presentationList.add(primaryCell.snapshot());
                } else {
                    // The former secondary is promoted. If it is also not the reported cell it is
                    // ended and reassigned, otherwise it is just updated.
                    primaryCell = secondaryCell;
                    secondaryCell = null;

                    if (primaryCell.differsFrom(ci)) {
                        presentationList.add(primaryCell.endSnapshot());
                        primaryCell.assign(ci, timestamp);
                    } else {
                        primaryCell.update(ci, timestamp);
                    }

                    presentationList.add(primaryCell.snapshot());
                }
            } else {
                // Same primary: only a secondary that disappeared produces events, a fresh primary
                // snapshot followed by the secondary's end.
                primaryCell.update(ci, timestamp);
                if (secondaryCell != null) {
                    presentationList.add(primaryCell.snapshot());
                    presentationList.add(secondaryCell.endSnapshot());
                    secondaryCell = null;
                }
            }
        }

        // Two cells reported, taken in system order as ciA and ciB; the branches match them
        // against the tracked pair, including the swapped order.
        if (systemList.size() == 2) {
            handled = true;
            CellInfo ciA = systemList.get(0);
            CellInfo ciB = systemList.get(1);

            if (primaryCell == null) {
                primaryCell = new RegisteredCellInfo();
                primaryCell.assign(ciA, timestamp);
                secondaryCell = new RegisteredCellInfo();
                secondaryCell.assign(ciB, timestamp);
                presentationList.add(primaryCell.snapshot());
                presentationList.add(secondaryCell.snapshot());
            }
            else if (primaryCell.differsFrom(ciA)) {
                // Primary matches neither cell, so it is ended first.
                if (primaryCell.differsFrom(ciB)) {
                    presentationList.add(primaryCell.endSnapshot());
                    if (secondaryCell == null) {
                        primaryCell.assign(ciA, timestamp);
                        presentationList.add(primaryCell.snapshot());
                        secondaryCell = new RegisteredCellInfo();
                        secondaryCell.assign(ciB, timestamp);
                        presentationList.add(secondaryCell.snapshot());
                    } else {
                        // The old secondary is not ciA, so the primary takes ciA, and the
                        // secondary is ended and reassigned only if it is not ciB either.
                        if (secondaryCell.differsFrom(ciA)) {
                            primaryCell.assign(ciA, timestamp);
                            presentationList.add(primaryCell.snapshot());
                            if (secondaryCell.differsFrom(ciB)) {
                                presentationList.add(secondaryCell.endSnapshot());
                                secondaryCell.assign(ciB, timestamp);
                            } else {
                                secondaryCell.update(ciB, timestamp);
                            }
                        } else {
                            // The secondary is ciA, so it keeps its slot and is updated while the
                            // primary is reused for ciB; both get a snapshot.
                            primaryCell.assign(ciB, timestamp);
                            presentationList.add(primaryCell.snapshot());
                            secondaryCell.update(ciA, timestamp);
                        }
                        presentationList.add(secondaryCell.snapshot());
                    }
                } else {
                    // Primary matches ciB, the order is swapped, so the primary keeps tracking ciB
                    // and the secondary slot is matched against ciA.
                    primaryCell.update(ciB, timestamp);
                    if (secondaryCell == null) {
                        secondaryCell = new RegisteredCellInfo();
                        secondaryCell.assign(ciA, timestamp);
                        presentationList.add(primaryCell.snapshot());
                        presentationList.add(secondaryCell.snapshot());
                    } else {
                        if (secondaryCell.differsFrom(ciA)) {
                            presentationList.add(primaryCell.snapshot());
                            presentationList.add(secondaryCell.endSnapshot());
                            secondaryCell.assign(ciA, timestamp);
                            presentationList.add(secondaryCell.snapshot());
                        } else {
                            // Both cells unchanged apart from their order: only updates, no
                            // events.
                            secondaryCell.update(ciA, timestamp);
                        }
                    }
                }
            } else {
                // Primary matches ciA, so only the secondary slot can change. A new secondary
                // emits just its own snapshot, and an unchanged one emits nothing.
                primaryCell.update(ciA, timestamp);
                if (secondaryCell == null) {
                    secondaryCell = new RegisteredCellInfo();
                    secondaryCell.assign(ciB, timestamp);
                    presentationList.add(secondaryCell.snapshot());
                } else {
                    if (secondaryCell.differsFrom(ciB)) {
                        presentationList.add(secondaryCell.endSnapshot());
                        secondaryCell.assign(ciB, timestamp);
                        presentationList.add(secondaryCell.snapshot());
                    } else {
                        secondaryCell.update(ciB, timestamp);
                    }
                }

            }
        }

        if (!handled) {
            return new ArrayList<>();
        }
        return presentationList;
    }

    /**
     * Tracked state is advanced even when notify is false; only delivery to the service depends on
     * it, and only for a non-empty event list.
     */
    synchronized void updateCells(List<CellInfo> systemCellList, boolean notify, long timestamp) {
        List<RegisteredCellInfo> presentationCellList = computeCellChanges(systemCellList, timestamp);
        if (notify) {
            if (!presentationCellList.isEmpty()) {
                SdkState.service.onCellsChanged(presentationCellList);
            }
        }

        // Keys come from the full system list, even one with more than two cells that produced no
        // events. Only cells reporting isRegistered are included, and TriggersManager is called
        // regardless of notify.
        List<Long> keys = new ArrayList<>();
        for (CellInfo systemCell: systemCellList) {
            if (systemCell.isRegistered()) {
                keys.add(CellSignalRecorder.INSTANCE.computeCellHashCode(systemCell));
            }
        }

        if (!keys.isEmpty()) {
            TriggersManager.INSTANCE.onCellChanged(keys);
        }
    }
}
