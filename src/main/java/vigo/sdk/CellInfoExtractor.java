package vigo.sdk;

import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.ServiceState;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.transporttest.CellSignalRecorder;
import app.core.Callback;
import app.util.AppLog;
/**
 * Holds no state besides the TAG constant, and every writer appends into a Callback passed in by
 * the caller; only the two ServiceState helpers return a value.
 */
public class CellInfoExtractor {

    /**
     * Returns a copy of the per-carrier bandwidth array from ServiceState, or null below API 28,
     * where getCellBandwidths does not exist, and whenever the call throws.
     */
    int[] copyCellBandwidths(ServiceState serviceState) {
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                // getCellBandwidths is called twice, once for the data and once for its length;
                // Arrays.copyOf with the array's own length gives a new array with the same
                // elements.
                return Arrays.copyOf(serviceState.getCellBandwidths(), serviceState.getCellBandwidths().length);
            }
        } catch (Exception e) {
            AppLog.warn("VigoCellInfoExtractor", e.toString());
        }
        // Callers must treat null as "not available", distinct from an empty array.
        return null;
    }

    /**
     * Reports carrier aggregation as a tri-state byte: 1 used, 0 not used, -1 unknown.
     */
    byte isCarrierAggregationUsed(ServiceState serviceState) {
        try {
            // The isUsingCarrierAggregation lookup is only tried on API 28 and below; on newer
            // levels the method falls straight through to -1.
            if (Build.VERSION.SDK_INT <= 28) {
                Method method;
                // The method is looked up by name through reflection and made accessible, so a
                // build without it throws NoSuchMethodException, which the catch turns into -1.
                method = Class.forName("android.telephony.ServiceState").getDeclaredMethod("isUsingCarrierAggregation");
                method.setAccessible(true);
                // A null result would fail when unboxed in the condition and also end in the
                // catch, so -1 covers that case too.
                return ((Boolean) method.invoke(serviceState)) ? (byte) 1 : (byte) 0;
            }
        } catch (Exception e) {
            AppLog.warn("VigoCellInfoExtractor", e.toString());
        }
        return -1;
    }

    /**
     * Appends one serving-cell GSM record to cellIdsBuffer on API 30 and above; below that nothing
     * is written, not even a 0 byte. When valid the layout is tag 1, MCC, MNC and LAC as shorts,
     * CID and ARFCN as ints, BSIC as a short, then a section of additional PLMN strings.
     */
    void writeGsmCellId(Callback cellIdsBuffer, CellIdentityGsm cellIdentityGsm) {
        // getAdditionalPlmns, used unconditionally below, was added at API 30, and the string
        // MCC/MNC getters at 28.
        if (Build.VERSION.SDK_INT >= 30) {
            Callback cellIdBuffer = Callback.obtain();
            // The record is collected in its own buffer so a failure part-way can clear it and
            // replace it with a single 0 byte before it reaches the caller's buffer.
            cellIdBuffer.clear();

            Callback plmnIdsBuffer = Callback.obtain();
            // The PLMN section is opened before the try so the finally block can release it on
            // every path, including the invalid paths that never append it.
            plmnIdsBuffer.startSection((short) 0); // empty array

            try {
                if (cellIdentityGsm == null || cellIdsBuffer == null) {
                    cellIdBuffer.putByte((byte) 0); // invalid cell id
                } else {
                    int mcc, mnc;

                    try {
                        // A null string becomes Integer.MAX_VALUE, the platform's "unavailable"
                        // value, and so does a non-numeric one via the catch; "25x" fails to parse
                        // and marks both MCC and MNC unavailable, even if only one of them was
                        // bad.
                        mcc = (cellIdentityGsm.getMccString() != null) ? Integer.parseInt(cellIdentityGsm.getMccString()) : Integer.MAX_VALUE;
                        mnc = (cellIdentityGsm.getMncString() != null) ? Integer.parseInt(cellIdentityGsm.getMncString()) : Integer.MAX_VALUE;
                    } catch (NumberFormatException e) {
                        mcc = Integer.MAX_VALUE;
                        mnc = Integer.MAX_VALUE;
                    }

                    // The record is valid only when MCC, MNC and LAC are all known; CID, ARFCN and
                    // BSIC are written even when unavailable.
                    if (mcc == Integer.MAX_VALUE || mnc == Integer.MAX_VALUE || cellIdentityGsm.getLac() == Integer.MAX_VALUE) {
                        cellIdBuffer.putByte((byte) 0); // invalid cell id
                    } else {
                        // Each 16-bit field keeps its value only when its upper 16 bits are zero,
                        // otherwise it becomes -1: MCC 250 is written as 250, while a LAC of 70000
                        // (above 65535), or any negative value, is written as -1.
                        cellIdBuffer.putByte((byte) 1) // valid cell id
                                .putShort((mcc & 0xffff0000) == 0 ? (short) mcc : (short) -1)
                                .putShort((mnc & 0xffff0000) == 0 ? (short) mnc : (short) -1)
                                .putShort((cellIdentityGsm.getLac() & 0xffff0000) == 0 ? (short) cellIdentityGsm.getLac() : (short) -1)
                                .putInt(cellIdentityGsm.getCid())
                                .putInt(cellIdentityGsm.getArfcn())
                                .putShort((short) cellIdentityGsm.getBsic());

                        // Each additional PLMN string is written in the order the collection
                        // yields it; an empty collection still gives a closed, empty section.
                        for (String plmnStr : cellIdentityGsm.getAdditionalPlmns()) {
                            plmnIdsBuffer.putString(plmnStr);
                        }
                        plmnIdsBuffer.endSection();
                        // The PLMN section is appended after the fixed fields, so a reader finds
                        // it right after BSIC.
                        cellIdBuffer.append(plmnIdsBuffer);
                    }
                }
            } catch (Exception e) {
                // Any exception from the identity getters throws away whatever was partly written
                // and leaves just the 0 flag, so the caller never receives a half-written record.
                AppLog.warn("VigoCellInfoExtractor", e.toString());
                cellIdBuffer.clear();
                cellIdBuffer.putByte((byte) 0); // invalid cell id
            } finally {
                AppLog.log("Gsm cellId buffer:" + cellIdBuffer);
                // Appending in finally means every path that gets here contributes one entry,
                // either a full record or a lone 0.
                cellIdsBuffer.append(cellIdBuffer);
                cellIdBuffer.release();
                plmnIdsBuffer.release();
            }
        }
    }

    /**
     * LTE counterpart of writeGsmCellId with tag 3: MCC, MNC and TAC shorts, CI int, PCI short,
     * EARFCN int, bandwidth int, then a PLMN string section and a band int section. Failures are
     * logged at debug level rather than warn.
     */
    void writeLteCellId(Callback cellIdsBuffer, CellIdentityLte cellIdentityLte) {
        if (Build.VERSION.SDK_INT >= 30) {
            Callback cellIdBuffer = Callback.obtain();
            cellIdBuffer.clear();

            Callback plmnIdsBuffer = Callback.obtain();
            plmnIdsBuffer.startSection((short) 0); // empty array

            Callback bandsBuffer = Callback.obtain();
            bandsBuffer.startSection((short) 0); // empty array

            try {
                if (cellIdentityLte == null || cellIdsBuffer == null) {
                    cellIdBuffer.putByte((byte) 0); // invalid cell id
                } else {
                    int mcc, mnc;

                    try {
                        mcc = (cellIdentityLte.getMccString() != null) ? Integer.parseInt(cellIdentityLte.getMccString()) : Integer.MAX_VALUE;
                        mnc = (cellIdentityLte.getMncString() != null) ? Integer.parseInt(cellIdentityLte.getMncString()) : Integer.MAX_VALUE;
                    } catch (NumberFormatException e) {
                        mcc = Integer.MAX_VALUE;
                        mnc = Integer.MAX_VALUE;
                    }

                    // TAC takes the place of the GSM LAC as the third required field.
                    if (mcc == Integer.MAX_VALUE || mnc == Integer.MAX_VALUE || cellIdentityLte.getTac() == Integer.MAX_VALUE) {
                        cellIdBuffer.putByte((byte) 0); // invalid cell id
                    } else {
                        // PCI is range-checked against the short limits instead of masked, so a
                        // small negative PCI survives as itself while Integer.MAX_VALUE becomes
                        // -1; bandwidth maps Integer.MAX_VALUE to -1 explicitly.
                        cellIdBuffer.putByte((byte) 3) // valid cell id of LTE
                                .putShort((mcc & 0xffff0000) == 0 ? (short) mcc : (short) -1)
                                .putShort((mnc & 0xffff0000) == 0 ? (short) mnc : (short) -1)
                                .putShort((cellIdentityLte.getTac() & 0xffff0000) == 0 ? (short) cellIdentityLte.getTac() : (short) -1)
                                .putInt(cellIdentityLte.getCi()) // 4 bytes
                                .putShort((cellIdentityLte.getPci() <= Short.MAX_VALUE && cellIdentityLte.getPci() >= Short.MIN_VALUE) ? (short) cellIdentityLte.getPci() : (short) -1)
                                .putInt(cellIdentityLte.getEarfcn())
                                .putInt(cellIdentityLte.getBandwidth() != Integer.MAX_VALUE ? cellIdentityLte.getBandwidth() : -1);

                        for (String plmnStr : cellIdentityLte.getAdditionalPlmns()) {
                            plmnIdsBuffer.putString(plmnStr);
                        }
                        plmnIdsBuffer.endSection();
                        cellIdBuffer.append(plmnIdsBuffer);

                        // Bands go in a second section after the PLMNs; both sections are opened
                        // before the try and released in finally whether or not they were
                        // appended.
                        for (int bandInt : cellIdentityLte.getBands()) {
                            bandsBuffer.putInt(bandInt);
                        }
                        bandsBuffer.endSection();
                        cellIdBuffer.append(bandsBuffer);
                    }
                }
            } catch (Exception e) {
                AppLog.debug("VigoCellInfoExtractor", e.toString());
                cellIdBuffer.clear();
                cellIdBuffer.putByte((byte) 0); // invalid cell id
            } finally {
                AppLog.log("Lte cellId buffer:" + cellIdBuffer);
                cellIdsBuffer.append(cellIdBuffer);
                cellIdBuffer.release();
                plmnIdsBuffer.release();
                bandsBuffer.release();
            }
        }
    }

    /**
     * NR counterpart with tag 4; it differs from LTE in writing the NCI as an 8-byte long, since
     * getNci returns a long, and in having no bandwidth field, so NRARFCN is followed directly by
     * the PLMN and band sections.
     */
    void writeNrCellId(Callback cellIdsBuffer, CellIdentityNr cellIdentityNr) {
        if (Build.VERSION.SDK_INT >= 30) {
            Callback cellIdBuffer = Callback.obtain();
            cellIdBuffer.clear();

            Callback plmnIdsBuffer = Callback.obtain();
            plmnIdsBuffer.startSection((short) 0); // empty array

            Callback bandsBuffer = Callback.obtain();
            bandsBuffer.startSection((short) 0); // empty array

            try {
                if (cellIdentityNr == null || cellIdsBuffer == null) {
                    cellIdBuffer.putByte((byte) 0); // invalid cell id
                } else {
                    int mcc, mnc;

                    try {
                        mcc = (cellIdentityNr.getMccString() != null) ? Integer.parseInt(cellIdentityNr.getMccString()) : Integer.MAX_VALUE;
                        mnc = (cellIdentityNr.getMncString() != null) ? Integer.parseInt(cellIdentityNr.getMncString()) : Integer.MAX_VALUE;
                    } catch (NumberFormatException e) {
                        mcc = Integer.MAX_VALUE;
                        mnc = Integer.MAX_VALUE;
                    }

                    if (mcc == Integer.MAX_VALUE || mnc == Integer.MAX_VALUE || cellIdentityNr.getTac() == Integer.MAX_VALUE) {
                        cellIdBuffer.putByte((byte) 0); // invalid cell id
                    } else {
                        cellIdBuffer.putByte((byte) 4) // valid cell id of NR
                                .putShort((mcc & 0xffff0000) == 0 ? (short) mcc : (short) -1)
                                .putShort((mnc & 0xffff0000) == 0 ? (short) mnc : (short) -1)
                                .putShort((cellIdentityNr.getTac() & 0xffff0000) == 0 ? (short) cellIdentityNr.getTac() : (short) -1)
                                .putLong(cellIdentityNr.getNci())
                                .putShort((cellIdentityNr.getPci() <= Short.MAX_VALUE && cellIdentityNr.getPci() >= Short.MIN_VALUE) ? (short) cellIdentityNr.getPci() : (short) -1)
                                .putInt(cellIdentityNr.getNrarfcn());

                        for (String plmnStr : cellIdentityNr.getAdditionalPlmns()) {
                            plmnIdsBuffer.putString(plmnStr);
                        }
                        plmnIdsBuffer.endSection();
                        cellIdBuffer.append(plmnIdsBuffer);

                        for (int bandInt : cellIdentityNr.getBands()) {
                            bandsBuffer.putInt(bandInt);
                        }
                        bandsBuffer.endSection();
                        cellIdBuffer.append(bandsBuffer);
                    }
                }
            } catch (Exception e) {
                AppLog.warn("VigoCellInfoExtractor", e.toString());
                cellIdBuffer.clear();
                cellIdBuffer.putByte((byte) 0); // invalid cell id
            } finally {
                AppLog.log("Nr cellId buffer:" + cellIdBuffer);
                cellIdsBuffer.append(cellIdBuffer);
                cellIdBuffer.release();
                plmnIdsBuffer.release();
                bandsBuffer.release();
            }
        }
    }


    /**
     * WCDMA counterpart with tag 2: MCC, MNC and LAC shorts, CID int, PSC short, UARFCN int, then
     * a PLMN section only, with no band list.
     */
    void writeWcdmaCellId(Callback cellIdsBuffer, CellIdentityWcdma cellIdentityWcdma) {
        if (Build.VERSION.SDK_INT >= 30) {
            Callback cellIdBuffer = Callback.obtain();
            cellIdBuffer.clear();

            Callback plmnIdsBuffer = Callback.obtain();
            plmnIdsBuffer.startSection((short) 0); // empty array

            try {
                if (cellIdentityWcdma == null || cellIdsBuffer == null) {
                    cellIdBuffer.putByte((byte) 0); // invalid cell id
                } else {
                    int mcc, mnc;

                    try {
                        mcc = (cellIdentityWcdma.getMccString() != null) ? Integer.parseInt(cellIdentityWcdma.getMccString()) : Integer.MAX_VALUE;
                        mnc = (cellIdentityWcdma.getMncString() != null) ? Integer.parseInt(cellIdentityWcdma.getMncString()) : Integer.MAX_VALUE;
                    } catch (NumberFormatException e) {
                        mcc = Integer.MAX_VALUE;
                        mnc = Integer.MAX_VALUE;
                    }

                    if (mcc == Integer.MAX_VALUE || mnc == Integer.MAX_VALUE || cellIdentityWcdma.getLac() == Integer.MAX_VALUE) {
                        cellIdBuffer.putByte((byte) 0); // invalid cell id
                    } else {
                        // PSC gets the same short-range check as the LTE PCI: any value outside
                        // -32768..32767, including Integer.MAX_VALUE, becomes -1.
                        cellIdBuffer.putByte((byte) 2) // valid cell id of WCDMA
                                .putShort((mcc & 0xffff0000) == 0 ? (short) mcc : (short) -1)
                                .putShort((mnc & 0xffff0000) == 0 ? (short) mnc : (short) -1)
                                .putShort((cellIdentityWcdma.getLac() & 0xffff0000) == 0 ? (short) cellIdentityWcdma.getLac() : (short) -1)
                                .putInt(cellIdentityWcdma.getCid())
                                .putShort((cellIdentityWcdma.getPsc() <= Short.MAX_VALUE && cellIdentityWcdma.getPsc() >= Short.MIN_VALUE) ? (short) cellIdentityWcdma.getPsc() : (short) -1)
                                .putInt(cellIdentityWcdma.getUarfcn());

                        for (String plmnStr : cellIdentityWcdma.getAdditionalPlmns()) {
                            plmnIdsBuffer.putString(plmnStr);
                        }
                        plmnIdsBuffer.endSection();
                        cellIdBuffer.append(plmnIdsBuffer);
                    }
                }
            } catch (Exception e) {
                AppLog.debug("VigoCellInfoExtractor", e.toString());
                cellIdBuffer.clear();
                cellIdBuffer.putByte((byte) 0); // invalid cell id
            } finally {
                AppLog.log("Wcdma cellId buffer:" + cellIdBuffer);
                cellIdsBuffer.append(cellIdBuffer);
                cellIdBuffer.release();
                plmnIdsBuffer.release();
            }
        }
    }

    /**
     * Writes one GSM neighbour entry to cellInfosBuffer, or nothing when MCC, MNC or LAC is
     * unavailable, so callers cannot assume one entry per CellInfo. It runs on every API level,
     * has no PLMN section, and ends with a nested signal section that carries the time offset.
     */
    void writeGsmNeighbourCell(Callback cellInfosBuffer, CellInfoGsm gsm, long timeOffset) {
        int mcc, mnc;
        final int sdk = Build.VERSION.SDK_INT;
        android.telephony.CellIdentityGsm cellIdentity = gsm.getCellIdentity();
        android.telephony.CellSignalStrengthGsm cellSignalStrengthGsm = gsm.getCellSignalStrength();

        // Below API 28 the integer getters getMcc and getMnc are used because the string getters
        // do not exist there; both paths feed the same Integer.MAX_VALUE check.
        if (sdk < 28) {
            mcc = cellIdentity.getMcc();
            mnc = cellIdentity.getMnc();
        } else {
            try {
                mcc = (cellIdentity.getMccString() != null) ? Integer.parseInt(cellIdentity.getMccString()) : Integer.MAX_VALUE;
                mnc = (cellIdentity.getMncString() != null) ? Integer.parseInt(cellIdentity.getMncString()) : Integer.MAX_VALUE;
            } catch (NumberFormatException e) {
                mcc = Integer.MAX_VALUE;
                mnc = Integer.MAX_VALUE;
            }
        }
        if (mcc != Integer.MAX_VALUE && mnc != Integer.MAX_VALUE && cellIdentity.getLac() != Integer.MAX_VALUE) {
            cellInfosBuffer.putByte((byte) 1)
                    .putShort((mcc & 0xffff0000) == 0 ? (short) mcc : (short) -1)
                    .putShort((mnc & 0xffff0000) == 0 ? (short) mnc : (short) -1)
                    .putShort((cellIdentity.getLac() & 0xffff0000) == 0 ? (short) cellIdentity.getLac() : (short) -1)
                    .putInt(cellIdentity.getCid());

            // getArfcn exists from API 24; older levels write -1 in its slot so the entry has the
            // same size on every device.
            if (Build.VERSION.SDK_INT >= 24) {
                cellInfosBuffer.putInt(cellIdentity.getArfcn());
            } else {
                // placeholder value
                cellInfosBuffer.putInt(-1);
            }

            // The signal section is opened here and handed to writeGsmSignalDetail with isPrimary
            // false, which makes it start with the int time offset instead of a type tag.
            Callback signalsBuffer = Callback.obtain().startSection((short) 0); // empty array
            writeGsmSignalDetail(cellSignalStrengthGsm, signalsBuffer, false, timeOffset);
            AppLog.debug(TAG, "GSM neighbour cell: " + cellIdentity.toString() + " radio conditions: " + cellSignalStrengthGsm.toString());
            signalsBuffer.endSection();

            // The signal section follows CID and ARFCN directly, with no BSIC between them as in
            // the serving-cell record.
            cellInfosBuffer.append(signalsBuffer); // signal strength and timing advance
            signalsBuffer.release();
        }
    }

    /**
     * Writes one LTE neighbour entry with tag 3, or nothing when MCC, MNC or TAC is unavailable;
     * the fields follow writeLteCellId through the band section, then a nested signal section is
     * added.
     */
    void writeLteNeighbourCell(Callback cellInfosBuffer, CellInfoLte lte, long timeOffset) {
        int mcc, mnc;
        final int sdk = Build.VERSION.SDK_INT;
        CellIdentityLte cellIdentity = lte.getCellIdentity();
        CellSignalStrengthLte cellSignalStrengthLte = lte.getCellSignalStrength();
        if (sdk < 28) {
            mcc = cellIdentity.getMcc();
            mnc = cellIdentity.getMnc();
        } else {
            try {
                mcc = (cellIdentity.getMccString() != null) ? Integer.parseInt(cellIdentity.getMccString()) : Integer.MAX_VALUE;
                mnc = (cellIdentity.getMncString() != null) ? Integer.parseInt(cellIdentity.getMncString()) : Integer.MAX_VALUE;
            } catch (NumberFormatException e) {
                mcc = Integer.MAX_VALUE;
                mnc = Integer.MAX_VALUE;
            }
        }
        if (mcc != Integer.MAX_VALUE && mnc != Integer.MAX_VALUE && cellIdentity.getTac() != Integer.MAX_VALUE) {
            cellInfosBuffer.putByte((byte) 3)
                    .putShort((mcc & 0xffff0000) == 0 ? (short) mcc : (short) -1)
                    .putShort((mnc & 0xffff0000) == 0 ? (short) mnc : (short) -1)
                    .putShort((cellIdentity.getTac() & 0xffff0000) == 0 ? (short) cellIdentity.getTac() : (short) -1)
                    .putInt(cellIdentity.getCi())
                    .putShort((cellIdentity.getPci() <= Short.MAX_VALUE && cellIdentity.getPci() >= Short.MIN_VALUE) ? (short) cellIdentity.getPci() : (short) -1);

            if (Build.VERSION.SDK_INT >= 24) {
                cellInfosBuffer.putInt(cellIdentity.getEarfcn());
            } else {
                // placeholder value
                cellInfosBuffer.putInt(-1);
            }
            // getBandwidth needs API 28; below it -1 fills the slot, the same value written when
            // the platform reports Integer.MAX_VALUE.
            if (Build.VERSION.SDK_INT >= 28) {
                cellInfosBuffer.putInt(cellIdentity.getBandwidth() != Integer.MAX_VALUE ? cellIdentity.getBandwidth() : -1);
            } else {
                // placeholder value
                cellInfosBuffer.putInt(-1);
            }

            // Below API 30 the PLMN and band sections are still written, just empty, so every LTE
            // neighbour entry has the same shape.
            Callback cellIdBuffer = Callback.obtain();
            cellIdBuffer.startSection((short) 0); // empty array

            if (Build.VERSION.SDK_INT >= 30) {
                for (String plmnStr : lte.getCellIdentity().getAdditionalPlmns()) {
                    cellIdBuffer.putString(plmnStr);
                }
            }

            cellIdBuffer.endSection();
            cellInfosBuffer.append(cellIdBuffer);
            cellIdBuffer.release();

            // The variable is reassigned to a newly obtained buffer for the band section after the
            // PLMN one was appended and released.
            cellIdBuffer = Callback.obtain();
            cellIdBuffer.startSection((short) 0); // empty array

            if (Build.VERSION.SDK_INT >= 30) {
                for (int bandInt : lte.getCellIdentity().getBands()) {
                    cellIdBuffer.putInt(bandInt);
                }
            }
            cellIdBuffer.endSection();
            cellInfosBuffer.append(cellIdBuffer);
            cellIdBuffer.release();

            // isPrimary false makes the signal output begin with the time offset int rather than
            // tag 3.
            Callback signalsBuffer = Callback.obtain().startSection((short) 0); // empty array
            writeLteSignalDetail(cellSignalStrengthLte, signalsBuffer, false, timeOffset);
            AppLog.debug(TAG, "Add LTE neighbour cell: " + cellIdentity.toString() + " radio conditions: " + cellSignalStrengthLte.toString());
            signalsBuffer.endSection();

            cellInfosBuffer.append(signalsBuffer); // signal strength and timing advance
            signalsBuffer.release();
        }
    }


    /**
     * Writes one NR neighbour entry with tag 4; it does nothing below API 29, where CellInfoNr is
     * unavailable, or when MCC, MNC or TAC is unknown.
     */
    void writeNrNeighbourCell(Callback cellInfosBuffer, CellInfoNr nr, long timeOffset) {
        if (Build.VERSION.SDK_INT >= 29) {
            // The casts are needed because CellInfoNr declares its getters with the base
            // CellIdentity and CellSignalStrength types.
            CellIdentityNr cellIdentity = (CellIdentityNr) nr.getCellIdentity();
            CellSignalStrengthNr cellSignalStrengthNr = (CellSignalStrengthNr) nr.getCellSignalStrength();
            int mcc, mnc;
            try {
                mcc = (cellIdentity.getMccString() != null) ? Integer.parseInt(cellIdentity.getMccString()) : Integer.MAX_VALUE;
                mnc = (cellIdentity.getMncString() != null) ? Integer.parseInt(cellIdentity.getMncString()) : Integer.MAX_VALUE;
            } catch (NumberFormatException e) {
                mcc = Integer.MAX_VALUE;
                mnc = Integer.MAX_VALUE;
            }
            // API 29 already has the string getters, so unlike the other neighbour writers there
            // is no integer-getter fallback.
            if (mcc != Integer.MAX_VALUE && mnc != Integer.MAX_VALUE && cellIdentity.getTac() != Integer.MAX_VALUE) {
                cellInfosBuffer.putByte((byte) 4)
                        .putShort((mcc & 0xffff0000) == 0 ? (short) mcc : (short) -1)
                        .putShort((mnc & 0xffff0000) == 0 ? (short) mnc : (short) -1)
                        .putShort((cellIdentity.getTac() & 0xffff0000) == 0 ? (short) cellIdentity.getTac() : (short) -1)
                        .putLong(cellIdentity.getNci())
                        .putShort((cellIdentity.getPci() <= Short.MAX_VALUE && cellIdentity.getPci() >= Short.MIN_VALUE) ? (short) cellIdentity.getPci() : (short) -1)
                        .putInt(cellIdentity.getNrarfcn());

                Callback cellIdBuffer = Callback.obtain();
                cellIdBuffer.startSection((short) 0); // empty array


                // The PLMN and band lists need API 30, so on API 29 both sections are written
                // empty.
                if (Build.VERSION.SDK_INT >= 30) {
                    for (String plmnStr : ((CellIdentityNr) nr.getCellIdentity()).getAdditionalPlmns()) {
                        cellIdBuffer.putString(plmnStr);
                    }
                }
                cellIdBuffer.endSection();
                cellInfosBuffer.append(cellIdBuffer);
                cellIdBuffer.release();

                cellIdBuffer = Callback.obtain();
                cellIdBuffer.startSection((short) 0); // empty array

                if (Build.VERSION.SDK_INT >= 30) {
                    for (int bandInt : ((CellIdentityNr) nr.getCellIdentity()).getBands()) {
                        cellIdBuffer.putInt(bandInt);
                    }
                }
                cellIdBuffer.endSection();
                cellInfosBuffer.append(cellIdBuffer);
                cellIdBuffer.release();

                Callback signalsBuffer = Callback.obtain().startSection((short) 0); // empty array
                writeNrSignalDetail(cellSignalStrengthNr, signalsBuffer, false, timeOffset);
                AppLog.debug(TAG, "Add NR neighbour cell: " + cellIdentity.toString() + " radio conditions: " + cellSignalStrengthNr.toString());
                signalsBuffer.endSection();

                cellInfosBuffer.append(signalsBuffer); // signal strength and timing advance
                signalsBuffer.release();
            }
        }
    }

    /**
     * Writes one WCDMA neighbour entry with tag 2 (MCC, MNC, LAC, CID, PSC, UARFCN, a PLMN
     * section, then a signal section), or nothing when MCC, MNC or LAC is unavailable.
     */
    void writeWcdmaNeighbourCell(Callback cellInfosBuffer, CellInfoWcdma wcdma, long timeOffset) {
        int mcc, mnc;
        final int sdk = Build.VERSION.SDK_INT;
        CellIdentityWcdma cellIdentity = wcdma.getCellIdentity();
        CellSignalStrengthWcdma cellSignalStrength = wcdma.getCellSignalStrength();

        if (sdk < 28) {
            mcc = cellIdentity.getMcc();
            mnc = cellIdentity.getMnc();
        } else {
            try {
                mcc = (cellIdentity.getMccString() != null) ? Integer.parseInt(cellIdentity.getMccString()) : Integer.MAX_VALUE;
                mnc = (cellIdentity.getMncString() != null) ? Integer.parseInt(cellIdentity.getMncString()) : Integer.MAX_VALUE;
            } catch (NumberFormatException e) {
                mcc = Integer.MAX_VALUE;
                mnc = Integer.MAX_VALUE;
            }
        }
        if (mcc != Integer.MAX_VALUE && mnc != Integer.MAX_VALUE && cellIdentity.getLac() != Integer.MAX_VALUE) {
            cellInfosBuffer.putByte((byte) 2)
                    .putShort((mcc & 0xffff0000) == 0 ? (short) mcc : (short) -1)
                    .putShort((mnc & 0xffff0000) == 0 ? (short) mnc : (short) -1)
                    .putShort((cellIdentity.getLac() & 0xffff0000) == 0 ? (short) cellIdentity.getLac() : (short) -1)
                    .putInt(cellIdentity.getCid())
                    .putShort((cellIdentity.getPsc() <= Short.MAX_VALUE && cellIdentity.getPsc() >= Short.MIN_VALUE) ? (short) cellIdentity.getPsc() : (short) -1);

            // getUarfcn needs API 24; -1 keeps the slot filled on older levels.
            if (Build.VERSION.SDK_INT >= 24) {
                cellInfosBuffer.putInt(cellIdentity.getUarfcn());
            } else {
                // placeholder value
                cellInfosBuffer.putInt(-1);
            }

            Callback cellIdBuffer = Callback.obtain();
            cellIdBuffer.startSection((short) 0); // empty array

            if (Build.VERSION.SDK_INT >= 30) {
                for (String plmnStr : wcdma.getCellIdentity().getAdditionalPlmns()) {
                    cellIdBuffer.putString(plmnStr);
                }
            }

            cellIdBuffer.endSection();
            cellInfosBuffer.append(cellIdBuffer);
            cellIdBuffer.release();

            Callback signalsBuffer = Callback.obtain().startSection((short) 0); // empty array
            writeWcdmaSignalDetail(cellSignalStrength, signalsBuffer, false, timeOffset);

            AppLog.debug(TAG, "Add WCDMA neighbour cell: " + cellIdentity.toString() + " radio conditions: " + cellSignalStrength.toString());
            signalsBuffer.endSection();

            cellInfosBuffer.append(signalsBuffer);
            AppLog.log("Wcdma cellId buffer:" + cellInfosBuffer);
            signalsBuffer.release();
        }
    }

    /**
     * Passes a zero time offset; whether the record starts with tag 1 or with that offset still
     * depends on isPrimary.
     */
    void writeGsmSignal(CellSignalStrengthGsm gsm, Callback signalsBuffer, boolean isPrimary) {
        writeGsmSignalDetail(gsm, signalsBuffer, isPrimary, 0);
    }

    /**
     * Collects GSM RSSI, bit error rate, dBm and timing advance, then writes a tag byte or an int
     * offset, three shorts and one byte, and closes the section with endSection on every path.
     */
    void writeGsmSignalDetail(CellSignalStrengthGsm gsm, Callback signalsBuffer, boolean isPrimary, long timeOffset) {
        final int sdk = Build.VERSION.SDK_INT;
        // These starting values mark "not read": 32767 for RSSI and dBm, -32768 for BER and -128
        // for timing advance, and the write step maps each to its output sentinel.
        int rssi = 32767;
        short ber = -32768, dbm = 32767;
        byte timingAdvance = -128;

        // a failed read leaves it and all later values at their defaults
        try {
            // Below API 29 RSSI comes from the private mRssi field, and the field's previous
            // accessible flag is put back afterwards.
            if (sdk < 29) {
                Field field = gsm.getClass().getDeclaredField("mRssi");
                boolean flag = field.isAccessible();
                field.setAccessible(true);
                rssi = field.getInt(gsm);
                field.setAccessible(flag);
            }
            // At exactly API 29 neither branch runs, so RSSI stays 32767 and is written as
            // Short.MAX_VALUE; above 29 a missing getter gives 32766, which passes the range check
            // and is written as is.
            if (sdk > 29) {
                if (NetworkMeasurementCollector.hasNonNullMethod(gsm, "getRssi")) {
                    // The short cast turns the platform's Integer.MAX_VALUE "unavailable" into -1,
                    // because its low 16 bits are all ones.
                    rssi = (short) gsm.getRssi();
                } else {
                    rssi = 32766;
                }
            }
            if (sdk >= 29 && NetworkMeasurementCollector.hasNonNullMethod(gsm, "getBitErrorRate")) {
                ber = (short) gsm.getBitErrorRate();
            }
            // dBm is read on every API level; a getter that hasNonNullMethod rejects gives 32766,
            // as for RSSI.
            if (NetworkMeasurementCollector.hasNonNullMethod(gsm, "getDbm")) {
                dbm = (short) gsm.getDbm();
            } else {
                dbm = 32766;
            }
            // The byte cast keeps only the low 8 bits: a timing advance of 63 stays 63,
            // Integer.MAX_VALUE becomes -1, and 200 becomes -56.
            if (sdk >= 26 && NetworkMeasurementCollector.hasNonNullMethod(gsm, "getTimingAdvance")) {
                timingAdvance = (byte) gsm.getTimingAdvance();
            }
        } catch (Exception ignored) {
        }

        try {
            // The first field tells a serving record from a neighbour one: the radio tag or the
            // time offset cast to int, which wraps for offsets beyond the int range.
            if (isPrimary) {
                signalsBuffer.putByte((byte) 1); // valid signal of GSM
            } else {
                signalsBuffer.putInt((int) timeOffset);
            }
            // A value at either limit of its type counts as unknown: RSSI or dBm of 32767 or
            // -32768 becomes Short.MAX_VALUE, BER at a limit becomes -1, and timing advance of 127
            // or -128 becomes -1. For example the default BER of -32768 is written as -1.
            signalsBuffer.putShort(rssi < Short.MAX_VALUE && rssi > Short.MIN_VALUE ? (short) rssi : Short.MAX_VALUE)
                    .putShort(ber < Short.MAX_VALUE && ber > Short.MIN_VALUE ? ber : (short) -1)
                    .putShort(dbm < Short.MAX_VALUE && dbm > Short.MIN_VALUE ? dbm : Short.MAX_VALUE)
                    .putByte(timingAdvance < Byte.MAX_VALUE && timingAdvance > Byte.MIN_VALUE ? timingAdvance : (byte) -1);
            AppLog.debug(TAG, "Added GSM signal: pass_type: " + isPrimary + " rss API 30: " + rssi + " ber: " + ber + " dbm API 29: " + dbm + " timing_advance: " + timingAdvance + (timeOffset != 0 ? " timeOffset: " + timeOffset : ""));
        } catch (Exception ignored) {
            // A failure while writing calls discard on the buffer before the finally block closes
            // the section.
            signalsBuffer.discard();
        } finally {
            signalsBuffer.endSection();
        }
    }

    /**
     * Passes a zero offset to writeLteSignalDetail; isPrimary still decides the leading field.
     */
    void writeLteSignal(CellSignalStrengthLte lte, Callback signalsBuffer, boolean isPrimary) {
        writeLteSignalDetail(lte, signalsBuffer, isPrimary, 0);
    }

    /**
     * Collects LTE RSSI, RSRP, RSRQ, RSSNR, CQI, timing advance and CQI table index and writes
     * them as four shorts, one byte, one int and one byte after the leading tag or offset.
     */
    void writeLteSignalDetail(CellSignalStrengthLte lte, Callback signalsBuffer, boolean isPrimary, long timeOffset) {
        final int sdk = Build.VERSION.SDK_INT;
        short rss = 32767, rsrp = 32767, rsrq = 32767, rssnr = 32767;
        byte cqi = -128, cqiTableIndex = -128;
        int timingAdvance = -1;

        // a failed read leaves it and all later values at their defaults
        try {
            // From API 29 each reading comes from its public getter; a getter that
            // hasNonNullMethod rejects gives 32766 for the shorts, leaves CQI at -128, and sets
            // timing advance to Integer.MIN_VALUE.
            if (sdk >= 29) {
                if (NetworkMeasurementCollector.hasNonNullMethod(lte, "getRssi")) {
                    rss = (short) lte.getRssi();
                } else {
                    rss = 32766;
                }
                if (NetworkMeasurementCollector.hasNonNullMethod(lte, "getRsrp")) {
                    rsrp = (short) lte.getRsrp();
                } else {
                    rsrp = 32766;
                }
                if (NetworkMeasurementCollector.hasNonNullMethod(lte, "getRsrq")) {
                    rsrq = (short) lte.getRsrq();
                } else {
                    rsrq = 32766;
                }
                if (NetworkMeasurementCollector.hasNonNullMethod(lte, "getRssnr")) {
                    rssnr = (short) lte.getRssnr();
                } else {
                    rssnr = 32766;
                }
                if (NetworkMeasurementCollector.hasNonNullMethod(lte, "getCqi")) {
                    cqi = (byte) lte.getCqi();
                }
                if (NetworkMeasurementCollector.hasNonNullMethod(lte, "getTimingAdvance")) {
                    timingAdvance = lte.getTimingAdvance();
                } else {
                    timingAdvance = Integer.MIN_VALUE;
                }
                // getCqiTableIndex exists only from API 31, so on 29 and 30 the index stays -128
                // and is written as -1.
                if (sdk > 30 && NetworkMeasurementCollector.hasNonNullMethod(lte, "getCqiTableIndex")) {
                    cqiTableIndex = (byte) lte.getCqiTableIndex();
                }
            } else {
                // Below API 29 six readings come from private fields in a fixed order; the CQI
                // table index is not read on this path.
                Field field = lte.getClass().getDeclaredField("mSignalStrength");
                boolean flag = field.isAccessible();
                field.setAccessible(true);
                rss = (short) field.getInt(lte);
                field.setAccessible(flag);
                field = lte.getClass().getDeclaredField("mRsrp");
                flag = field.isAccessible();
                field.setAccessible(true);
                rsrp = (short) field.getInt(lte);
                field.setAccessible(flag);
                field = lte.getClass().getDeclaredField("mRsrq");
                flag = field.isAccessible();
                field.setAccessible(true);
                rsrq = (short) field.getInt(lte);
                field.setAccessible(flag);
                field = lte.getClass().getDeclaredField("mRssnr");
                flag = field.isAccessible();
                field.setAccessible(true);
                rssnr = (short) field.getInt(lte);
                field.setAccessible(flag);
                field = lte.getClass().getDeclaredField("mCqi");
                flag = field.isAccessible();
                field.setAccessible(true);
                cqi = (byte) field.getInt(lte);
                field.setAccessible(flag);
                field = lte.getClass().getDeclaredField("mTimingAdvance");
                flag = field.isAccessible();
                field.setAccessible(true);
                timingAdvance = field.getInt(lte);
                field.setAccessible(flag);
            }
        } catch (Exception ignored) {
        }

        try {
            if (isPrimary) {
                signalsBuffer.putByte((byte) 3); // valid signal of LTE
            } else {
                signalsBuffer.putInt((int) timeOffset);
            }
            // Timing advance is written as a full int, so Integer.MAX_VALUE maps to -1 while
            // Integer.MIN_VALUE passes through unchanged; the short readings share the "limit
            // means unknown" mapping to Short.MAX_VALUE.
            signalsBuffer.putShort(rss < Short.MAX_VALUE && rss > Short.MIN_VALUE ? rss : Short.MAX_VALUE)
                    .putShort(rsrp < Short.MAX_VALUE && rsrp > Short.MIN_VALUE ? rsrp : Short.MAX_VALUE)
                    .putShort(rsrq < Short.MAX_VALUE && rsrq > Short.MIN_VALUE ? rsrq : Short.MAX_VALUE)
                    .putShort(rssnr < Short.MAX_VALUE && rssnr > Short.MIN_VALUE ? rssnr : Short.MAX_VALUE)
                    .putByte(cqi < Byte.MAX_VALUE && cqi > Byte.MIN_VALUE ? cqi : (byte) -1)
                    .putInt(timingAdvance != Integer.MAX_VALUE ? timingAdvance : -1) // 4 bytes
                    .putByte(cqiTableIndex < Byte.MAX_VALUE && cqiTableIndex > Byte.MIN_VALUE ? cqiTableIndex : (byte) -1)
            ;
            AppLog.debug(TAG, "Added LTE signal: pass_type: " + isPrimary + " rss: " + rss + " rsrp: " + rsrp + " rsrq: " + rsrq + " rssnr: " + rssnr + " cqi: " + cqi + " timingAdvance: " + timingAdvance + " cqiIndex: " + cqiTableIndex + (timeOffset != 0 ? " timeOffset: " + timeOffset : ""));
        } catch (Exception ignored) {
            // Same recovery as GSM: discard, then the finally block closes the section.
            signalsBuffer.discard();
        } finally {
            signalsBuffer.endSection();
        }
    }


    /**
     * Passes a zero offset to writeNrSignalDetail; isPrimary still decides the leading field.
     */
    void writeNrSignal(CellSignalStrengthNr nr, Callback signalsBuffer, boolean isPrimary) {
        writeNrSignalDetail(nr, signalsBuffer, isPrimary, 0);
    }

    /**
     * Writes NR CSI and SS RSRP, RSRQ and SINR, the CQI table index, a nested CQI report section
     * and the timing advance in microseconds, then passes the raw signal object to
     * CellSignalRecorder.
     */
    void writeNrSignalDetail(CellSignalStrengthNr nr, Callback signalsBuffer, boolean isPrimary, long timeOffset) {
        // Starting with an empty list means the report section is written empty rather than left
        // out when no report is read.
        List<Integer> cqiReport = new ArrayList<>();

        short csiRsrp = 32767, csiRsrq = 32767, csiSinr = 32767;
        short ssRsrp = 32767, ssRsrq = 32767, ssSinr = 32767;
        byte cqiTableIndex = -128;

        // a failed read leaves it and all later values at their defaults
        try {
            // Below API 29 nothing is read, so every reading is written as its unknown sentinel.
            if (Build.VERSION.SDK_INT >= 29) {
                if (NetworkMeasurementCollector.hasNonNullMethod(nr, "getCsiRsrp")) {
                    csiRsrp = (short) nr.getCsiRsrp();
                } else {
                    csiRsrp = 32766;
                }
                if (NetworkMeasurementCollector.hasNonNullMethod(nr, "getCsiRsrq")) {
                    csiRsrq = (short) nr.getCsiRsrq();
                } else {
                    csiRsrq = 32766;
                }
                if (NetworkMeasurementCollector.hasNonNullMethod(nr, "getCsiSinr")) {
                    csiSinr = (short) nr.getCsiSinr();
                } else {
                    csiSinr = 32766;
                }
                if (NetworkMeasurementCollector.hasNonNullMethod(nr, "getSsRsrp")) {
                    ssRsrp = (short) nr.getSsRsrp();
                } else {
                    ssRsrp = 32766;
                }
                if (NetworkMeasurementCollector.hasNonNullMethod(nr, "getSsRsrq")) {
                    ssRsrq = (short) nr.getSsRsrq();
                } else {
                    ssRsrq = 32766;
                }
                if (NetworkMeasurementCollector.hasNonNullMethod(nr, "getSsSinr")) {
                    ssSinr = (short) nr.getSsSinr();
                } else {
                    ssSinr = 32766;
                }
                // The CQI table index and report getters exist from API 31.
                if (Build.VERSION.SDK_INT > 30) {
                    if (NetworkMeasurementCollector.hasNonNullMethod(nr, "getCsiCqiTableIndex")) {
                        cqiTableIndex = (byte) nr.getCsiCqiTableIndex();
                    }
                    if (NetworkMeasurementCollector.hasNonNullMethod(nr, "getCsiCqiReport")) {
                        cqiReport = nr.getCsiCqiReport();
                    }
                }
            }
        } catch (Exception ignored) {
        }

        try {
            if (isPrimary) {
                signalsBuffer.putByte((byte) 4); // valid signal of NR
            } else {
                signalsBuffer.putInt((int) timeOffset);
            }
            // Same mapping as LTE: the 32767 defaults and any reading at a short limit become
            // Short.MAX_VALUE, and a table index at a byte limit becomes -1.
            signalsBuffer.putShort((csiRsrp < Short.MAX_VALUE && csiRsrp > Short.MIN_VALUE) ? csiRsrp : Short.MAX_VALUE)
                    .putShort((csiRsrq < Short.MAX_VALUE && csiRsrq > Short.MIN_VALUE) ? csiRsrq : Short.MAX_VALUE)
                    .putShort((csiSinr < Short.MAX_VALUE && csiSinr > Short.MIN_VALUE) ? csiSinr : Short.MAX_VALUE)
                    .putShort((ssRsrp < Short.MAX_VALUE && ssRsrp > Short.MIN_VALUE) ? ssRsrp : Short.MAX_VALUE)
                    .putShort((ssRsrq < Short.MAX_VALUE && ssRsrq > Short.MIN_VALUE) ? ssRsrq : Short.MAX_VALUE)
                    .putShort((ssSinr < Short.MAX_VALUE && ssSinr > Short.MIN_VALUE) ? ssSinr : Short.MAX_VALUE)
                    .putByte(cqiTableIndex < Byte.MAX_VALUE && cqiTableIndex > Byte.MIN_VALUE ? cqiTableIndex : (byte) -1);

            // getTimingAdvanceMicros needs API 34; older levels write Integer.MIN_VALUE, with no
            // range check applied.
            int timingAdvanceMicros = Build.VERSION.SDK_INT >= 34
                    ? nr.getTimingAdvanceMicros()
                    : Integer.MIN_VALUE;

            Callback cqiReportBuffer = Callback.obtain();
            cqiReportBuffer.startSection((short) 0); // empty array

            AppLog.debug(TAG, "Added NR signal: pass_type:" + isPrimary
                    + " mCsiRsrp: " + csiRsrp + " mCsiRsrq: " + csiRsrq + " mCsiSinr: " + csiSinr
                    + " mSsRsrp: " + ssRsrp + " mSsRsrq: " + ssRsrq + " mSsSinr: " + ssSinr
                    + " cqiIndex: " + cqiTableIndex + " cqiReport len: " + cqiReport.size()
                    + " taMicros: " + timingAdvanceMicros
                    + (timeOffset != 0 ? " timeOffset: " + timeOffset : ""));

            // Each CQI entry is cast to one byte, so 15 stays 15 while values above 127 wrap
            // negative.
            for (int cqi : cqiReport) {
                cqiReportBuffer.putByte((byte) cqi);
                AppLog.debug(TAG, "Added NR signal: cqiReport: " + cqi);
            }

            cqiReportBuffer.endSection();
            signalsBuffer.append(cqiReportBuffer);
            cqiReportBuffer.release();

            // Timing advance comes after the variable-length CQI report section, so a reader has
            // to step over that section to reach it.
            signalsBuffer.putInt(timingAdvanceMicros);

            // Recording happens only after the whole section was written; if any earlier put
            // throws, the catch skips it.
            CellSignalRecorder.INSTANCE.recordNrSignal(nr);

        } catch (Exception ignored) {
            signalsBuffer.discard();
        } finally {
            signalsBuffer.endSection();
        }
    }


    /**
     * Passes a zero offset to writeWcdmaSignalDetail; isPrimary still decides the leading field.
     */
    void writeWcdmaSignal(CellSignalStrengthWcdma wcdma, Callback signalsBuffer, boolean isPrimary) {
        writeWcdmaSignalDetail(wcdma, signalsBuffer, isPrimary, 0);
    }

    /**
     * Writes WCDMA RSSI, BER, RSCP, EcNo and dBm as shorts, then the signal object's toString
     * text, after the leading tag 2 or the offset.
     */
    void writeWcdmaSignalDetail(CellSignalStrengthWcdma wcdma, Callback signalsBuffer, boolean isPrimary, long timeOffset) {
        final int sdk = Build.VERSION.SDK_INT;
        // Same "not read" markers as GSM: 32767, and -32768 for BER.
        short rssi = 32767, ber = -32768, rscp = 32767, ecno = 32767, dbm = 32767;
        String radioString = "";

        // Below API 29 only RSSI and BER are read, from private fields; the other readings stay
        // 32767.
        if (sdk < 29) {
            try {
                Field field = wcdma.getClass().getDeclaredField("mSignalStrength");
                boolean flag = field.isAccessible();
                field.setAccessible(true);
                rssi = (short) field.getInt(wcdma);
                field.setAccessible(flag);
                field = wcdma.getClass().getDeclaredField("mBitErrorRate");
                flag = field.isAccessible();
                field.setAccessible(true);
                ber = (short) field.getInt(wcdma);
                field.setAccessible(flag);
            } catch (Exception ignored) {
            }
        } else {
            // From API 29 dBm starts at 32766, the "getter absent" marker, and is replaced only if
            // getDbm passes the check.
            dbm = 32766;
            try {
                // EcNo needs API 30; on API 29 it keeps 32767.
                if (sdk >= 30) {
                    if (NetworkMeasurementCollector.hasNonNullMethod(wcdma, "getEcNo")) {
                        ecno = (short) wcdma.getEcNo();
                    } else {
                        ecno = 32766;
                    }
                }

                if (NetworkMeasurementCollector.hasNonNullMethod(wcdma, "getDbm")) {
                    dbm = (short) wcdma.getDbm();
                }

                // toString failures are swallowed separately so they do not reach the outer catch
                // and reset dBm.
                try {
                    radioString = wcdma.toString();
                } catch (Exception ignored) {
                }
            } catch (Exception ignored) {
                // Any other failure resets dBm to the plain unknown marker, which the write step
                // turns into Short.MAX_VALUE.
                dbm = 32767;
            }
        }

        try {
            if (isPrimary) {
                signalsBuffer.putByte((byte) 2); // valid signal of WCDMA
            } else {
                signalsBuffer.putInt((int) timeOffset);
            }
            // The text is kept only when it has at most 128 characters; longer text is replaced by
            // an empty string.
            signalsBuffer.putShort(rssi < Short.MAX_VALUE && rssi > Short.MIN_VALUE ? rssi : Short.MAX_VALUE)
                    .putShort(ber < Short.MAX_VALUE && ber > Short.MIN_VALUE ? ber : (short) -1)
                    .putShort(rscp < Short.MAX_VALUE && rscp > Short.MIN_VALUE ? rscp : Short.MAX_VALUE)
                    .putShort(ecno < Short.MAX_VALUE && ecno > Short.MIN_VALUE ? ecno : Short.MAX_VALUE)
                    .putShort(dbm < Short.MAX_VALUE && dbm > Short.MIN_VALUE ? dbm : Short.MAX_VALUE)
                    .putString(radioString != null && radioString.length() <= 128 ? radioString : "");
            AppLog.debug(TAG, "Added WCDMA signal: pass_type: " + isPrimary + " rssi: " + rssi + " ber: " + ber + " rscp: " + rscp + " ecno (API 30): " + ecno + " dbm: " + dbm + " radioString: " + radioString + (timeOffset != 0 ? " timeOffset: " + timeOffset : ""));
        } catch (Exception ignored) {
            signalsBuffer.discard();
        } finally {
            signalsBuffer.endSection();
        }
    }


    /**
     * Log tag for the debug messages in this class.
     */
    static final String TAG = "VigoCellInfoExtractor";

    /**
     * Writes a captured serving cell into res in a layout that mirrors the writeXCellId records,
     * taking values from RegisteredCellInfo fields instead of live identity objects, and closes
     * with res.endSection().
     */
    void fillRegisteredCellInfo(Callback res, RegisteredCellInfo cellInfo) {
        Callback attrBuffer;
        Callback arrayBuffer;
        // Both list buffers are obtained and opened up front; the PLMN one is used by every known
        // type, while bands are written only for types 3 and 4.
        attrBuffer = Callback.obtain();
        attrBuffer.startSection((short) 0);
        arrayBuffer = Callback.obtain();
        arrayBuffer.startSection((short) 0);
        // Types 1 GSM, 2 WCDMA, 3 LTE and 4 NR match the tags of the cell-id methods; any other
        // type writes nothing before the final endSection.
        switch (cellInfo.type) {
            // GSM: psc fills the short slot after ARFCN, and the cid long is cast to int, keeping
            // its low 32 bits.
            case 1:
                res.putByte((byte) 1)                             // pass_type

                        .putShort((cellInfo.mcc & 0xffff0000) == 0 ? (short) cellInfo.mcc : (short) -1)
                        .putShort((cellInfo.mnc & 0xffff0000) == 0 ? (short) cellInfo.mnc : (short) -1)
                        .putShort((cellInfo.lac & 0xffff0000) == 0 ? (short) cellInfo.lac : (short) -1)

                        .putInt((int) cellInfo.cid)

                        .putInt(cellInfo.arfcn)
                        .putShort(cellInfo.psc)
                ;

                for (String plmnStr : cellInfo.plmns) {
                    attrBuffer.putString(plmnStr);
                }
                attrBuffer.endSection();
                res.append(attrBuffer);
                attrBuffer.release();
                break;
            // LTE: lac fills the area-code short, freq takes the int slot after arfcn, and cid is
            // truncated to int as for GSM.
            case 3:
                res.putByte((byte) 3)                             // pass_type

                        .putShort((cellInfo.mcc & 0xffff0000) == 0 ? (short) cellInfo.mcc : (short) -1)
                        .putShort((cellInfo.mnc & 0xffff0000) == 0 ? (short) cellInfo.mnc : (short) -1)
                        .putShort((cellInfo.lac & 0xffff0000) == 0 ? (short) cellInfo.lac : (short) -1)

                        .putInt((int) cellInfo.cid)
                        .putShort(cellInfo.pci)
                        .putInt(cellInfo.arfcn)
                        .putInt(cellInfo.freq)
                ;

                for (String plmnStr : cellInfo.plmns) {
                    attrBuffer.putString(plmnStr);
                }
                attrBuffer.endSection();
                res.append(attrBuffer);
                attrBuffer.release();

                for (int bandInt : cellInfo.bands) {
                    arrayBuffer.putInt(bandInt);
                }
                arrayBuffer.endSection();
                res.append(arrayBuffer);
                arrayBuffer.release();
                break;
            // NR writes cid as a full long, matching the 8-byte NCI written by writeNrCellId.
            case 4:
                res.putByte((byte) 4)                             // pass_type

                        .putShort((cellInfo.mcc & 0xffff0000) == 0 ? (short) cellInfo.mcc : (short) -1)
                        .putShort((cellInfo.mnc & 0xffff0000) == 0 ? (short) cellInfo.mnc : (short) -1)
                        .putShort((cellInfo.lac & 0xffff0000) == 0 ? (short) cellInfo.lac : (short) -1)

                        .putLong(cellInfo.cid)
                        .putShort(cellInfo.pci)
                        .putInt(cellInfo.arfcn)
                ;

                for (String plmnStr : cellInfo.plmns) {
                    attrBuffer.putString(plmnStr);
                }
                attrBuffer.endSection();
                res.append(attrBuffer);
                AppLog.log("fillRegisteredCellInfo add plmns: " + attrBuffer);
                attrBuffer.release();

                for (int bandInt : cellInfo.bands) {
                    arrayBuffer.putInt(bandInt);
                }
                arrayBuffer.endSection();
                res.append(arrayBuffer);
                AppLog.log("fillRegisteredCellInfo add bands: " + arrayBuffer);
                arrayBuffer.release();
                break;
            // WCDMA writes pci in the short slot where writeWcdmaCellId puts the PSC, and only a
            // PLMN section follows.
            case 2:
                res.putByte((byte) 2)                             // pass_type

                        .putShort((cellInfo.mcc & 0xffff0000) == 0 ? (short) cellInfo.mcc : (short) -1)
                        .putShort((cellInfo.mnc & 0xffff0000) == 0 ? (short) cellInfo.mnc : (short) -1)
                        .putShort((cellInfo.lac & 0xffff0000) == 0 ? (short) cellInfo.lac : (short) -1)

                        .putInt((int) cellInfo.cid)
                        .putShort(cellInfo.pci)
                        .putInt(cellInfo.arfcn)
                ;

                for (String plmnStr : cellInfo.plmns) {
                    attrBuffer.putString(plmnStr);
                }
                attrBuffer.endSection();
                res.append(attrBuffer);
                attrBuffer.release();

                break;
            default:
                break;
        }
        AppLog.log("fillRegisteredCellInfo: " + res);
        // The section on res is closed on every path, including an unknown type that wrote no
        // fields.
        res.endSection();
    }
}
