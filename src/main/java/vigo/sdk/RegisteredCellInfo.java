/*
 * Holds one cell's identity and its signal samples. assign resets every field to its MAX_VALUE
 * "unknown" mark and fills what the CellInfo subtype and the API level provide; update then
 * appends a signal sample through the shared extractor. differsFrom compares identities only, by
 * parsing the other cell into a throwaway instance. snapshot and endSnapshot move the samples
 * gathered so far into a copy and empty this instance's buffer, so each sample is handed out once.
 */
package vigo.sdk;

import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthNr;

import java.util.ArrayList;
import java.util.List;

import app.core.Callback;

/**
 * A cell the phone is (or was) registered on: its identity and the signal samples gathered while it served.
 * type: 1 GSM, 2 WCDMA, 3 LTE, 4 NR (the pass types of CellInfoExtractor.fillRegisteredCellInfo).
 */
class RegisteredCellInfo {
    private static final CellInfoExtractor extractor = new CellInfoExtractor();

    int type;
    /**
     * MAX_VALUE of each field's type marks a value the platform did not give. assign restores
     * these marks before filling in a new cell.
     */
    int mcc = Integer.MAX_VALUE;
    int mnc = Integer.MAX_VALUE;
    int lac = Integer.MAX_VALUE;
    long cid = Long.MAX_VALUE;
    int arfcn = Integer.MAX_VALUE;
    short psc = Short.MAX_VALUE;
    short pci = Short.MAX_VALUE;
    int freq = Integer.MAX_VALUE;
    List<String> plmns = new ArrayList<>();
    int[] bands = new int[0];
    boolean registered = true;
    /**
     * Obtained with Callback.obtain; the throwaway instance in differsFrom hands its buffer back
     * with release.
     */
    Callback measurements = Callback.obtain();

    /** Takes the identity of the cell and starts its samples anew. */
    void assign(CellInfo info, long timestamp) {
        // Clears what the previous cell set, so that a field the new cell kind lacks does not keep
        // an old value.
        mcc = mnc = lac = arfcn = freq = Integer.MAX_VALUE;
        cid = Long.MAX_VALUE;
        psc = pci = Short.MAX_VALUE;
        plmns = new ArrayList<>();
        bands = new int[0];
        if (info instanceof CellInfoGsm) {
            CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
            type = 1;
            setPlmn(id.getMcc(), id.getMnc());
            lac = id.getLac();
            cid = id.getCid();
            // The ARFCN and BSIC getters exist from API 24. For GSM the BSIC is stored in psc.
            if (Build.VERSION.SDK_INT >= 24) {
                arfcn = id.getArfcn();
                psc = (short) id.getBsic();
            }
            if (Build.VERSION.SDK_INT >= 30) plmns.addAll(id.getAdditionalPlmns());
        } else if (info instanceof CellInfoWcdma) {
            CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
            type = 2;
            setPlmn(id.getMcc(), id.getMnc());
            lac = id.getLac();
            cid = id.getCid();
            // For WCDMA the scrambling code goes into pci, while GSM's BSIC went into psc, so
            // readers must pick the field by type.
            pci = (short) id.getPsc();
            if (Build.VERSION.SDK_INT >= 24) arfcn = id.getUarfcn();
            if (Build.VERSION.SDK_INT >= 30) plmns.addAll(id.getAdditionalPlmns());
        } else if (info instanceof CellInfoLte) {
            CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
            type = 3;
            setPlmn(id.getMcc(), id.getMnc());
            lac = id.getTac();
            cid = id.getCi();
            pci = (short) id.getPci();
            if (Build.VERSION.SDK_INT >= 24) arfcn = id.getEarfcn();
            // The LTE cell bandwidth, in kHz (API 28), is stored in freq.
            if (Build.VERSION.SDK_INT >= 28) freq = id.getBandwidth();
            if (Build.VERSION.SDK_INT >= 30) {
                plmns.addAll(id.getAdditionalPlmns());
                bands = id.getBands();
            }
        } else if (Build.VERSION.SDK_INT >= 29 && info instanceof CellInfoNr) {
            // getCellIdentity is declared to return the base CellIdentity, hence the cast.
            CellIdentityNr id = (CellIdentityNr) ((CellInfoNr) info).getCellIdentity();
            type = 4;
            mcc = parse(id.getMccString());
            mnc = parse(id.getMncString());
            lac = id.getTac();
            cid = id.getNci();
            pci = (short) id.getPci();
            arfcn = id.getNrarfcn();
            if (Build.VERSION.SDK_INT >= 30) {
                plmns.addAll(id.getAdditionalPlmns());
                bands = id.getBands();
            }
        } else {
            // Any other cell kind keeps type 0 and only the unknown marks, and update adds no
            // sample for it.
            type = 0;
        }
        registered = info.isRegistered();
        // The previous cell's samples are dropped before the new cell's first sample is taken.
        measurements.clear();
        update(info, timestamp);
    }

    /** Adds the cell's current signal to its samples. */
    void update(CellInfo info, long timestamp) {
        if (info instanceof CellInfoGsm) {
            extractor.writeGsmSignalDetail(((CellInfoGsm) info).getCellSignalStrength(), measurements, true, timestamp);
        } else if (info instanceof CellInfoWcdma) {
            extractor.writeWcdmaSignalDetail(((CellInfoWcdma) info).getCellSignalStrength(), measurements, true, timestamp);
        } else if (info instanceof CellInfoLte) {
            extractor.writeLteSignalDetail(((CellInfoLte) info).getCellSignalStrength(), measurements, true, timestamp);
        } else if (Build.VERSION.SDK_INT >= 29 && info instanceof CellInfoNr) {
            extractor.writeNrSignalDetail((CellSignalStrengthNr) ((CellInfoNr) info).getCellSignalStrength(), measurements, true, timestamp);
        }
    }

    /** True when the system cell is another cell than this one. */
    boolean differsFrom(CellInfo info) {
        // Reuses assign's per-type parsing. The sample it takes, with timestamp 0, is discarded by
        // releasing the buffer straight away.
        RegisteredCellInfo other = new RegisteredCellInfo();
        other.assign(info, 0);
        other.measurements.release();
        // Only type, mcc, mnc, lac and cid count. For example, an LTE cell with the same TAC and
        // CI but another PCI or EARFCN compares as the same cell.
        return other.type != type || other.mcc != mcc || other.mnc != mnc || other.lac != lac || other.cid != cid;
    }

    /** A copy of the serving cell that takes over the samples gathered so far. */
    RegisteredCellInfo snapshot() {
        return copy(true);
    }

    /** A copy of the cell that stopped serving, with its last samples. */
    RegisteredCellInfo endSnapshot() {
        return copy(false);
    }

    private RegisteredCellInfo copy(boolean stillRegistered) {
        RegisteredCellInfo copy = new RegisteredCellInfo();
        copy.type = type;
        copy.mcc = mcc;
        copy.mnc = mnc;
        copy.lac = lac;
        copy.cid = cid;
        copy.arfcn = arfcn;
        copy.psc = psc;
        copy.pci = pci;
        copy.freq = freq;
        copy.plmns = new ArrayList<>(plmns);
        copy.bands = bands.clone();
        // The registered flag comes from the caller's choice, not from this cell.
        copy.registered = stillRegistered;
        // The samples move rather than being shared: the copy takes them and this buffer is
        // emptied. The next snapshot therefore holds only samples taken after this one.
        copy.measurements.append(measurements);
        measurements.clear();
        return copy;
    }

    private void setPlmn(int mcc, int mnc) {
        this.mcc = mcc;
        this.mnc = mnc;
    }

    /**
     * A null or non-numeric code gives the MAX_VALUE "unknown" mark instead of throwing.
     */
    private static int parse(String code) {
        try {
            return code != null ? Integer.parseInt(code) : Integer.MAX_VALUE;
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
