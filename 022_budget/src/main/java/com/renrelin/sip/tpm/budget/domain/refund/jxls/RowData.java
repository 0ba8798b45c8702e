/*
 * Holds one report row: five text keys, twelve monthly figure sets, and quarter and year totals
 * that are computed each time they are read rather than taken from their fields. getQ1 to getQ4
 * each sum the three months of their quarter field by field, and getYear builds on the quarter
 * getters and the twelve months. Whether a total gets a ratio depends on the first month of its
 * span: a "-" there makes the total "-" too. All twelve month objects and their amounts must be
 * set before any total getter is called.
 */
package com.renrelin.sip.tpm.budget.domain.refund.jxls;

import com.renrelin.sip.tpm.budget.enums.ControlTypeEnum;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Lombok generates getters and setters for every field, but the hand-written getQ1 to getQ4 and
 * getYear replace the generated ones. Setters for those fields still store values that the getters
 * then ignore.
 */
@Data
public class RowData {
    private String group;
    private String customerGroup;
    private String materialSeries;
    private String channel;
    private String budgetType;
    /**
     * Monthly inputs. Every total getter dereferences these, so a null month or a null amount
     * inside one throws NullPointerException.
     */
    private RowBaseData m1;
    private RowBaseData m2;
    private RowBaseData m3;
    private RowBaseData m4;
    private RowBaseData m5;
    private RowBaseData m6;
    private RowBaseData m7;
    private RowBaseData m8;
    private RowBaseData m9;
    private RowBaseData m10;
    private RowBaseData m11;
    private RowBaseData m12;
    private RowBaseData q1;
    private RowBaseData q2;
    private RowBaseData q3;
    private RowBaseData q4;
    /**
     * Unlike the quarter and year fields, ytd has no hand-written getter, so its generated getter
     * returns whatever was set.
     */
    private RowBaseData ytd;
    private RowBaseData year;

    /**
     * Builds a new object on each call from m1 to m3. For example, monthly AC of 10, 20 and 30
     * gives a quarter AC of 60.
     */
    public RowBaseData getQ1() {
        RowBaseData q1 = new RowBaseData();
        q1.setAc(m1.getAc().add(m2.getAc()).add(m3.getAc()));
        // Only m1 decides the ratio. If m1's ratio is "-", importGs is left unset and the
        // quarter's ratio becomes "-", whatever m2 and m3 hold.
        if(!"-".equals(m1.getTsRatio())) {
            BigDecimal impotGs = m1.getImportGs().add(m2.getImportGs()).add(m3.getImportGs());
            q1.setImportGs(impotGs);
            // The summed import GS is passed to initTsRatio with the percentage control key, so
            // the quarter's ratio comes from the quarter total rather than from an average of the
            // monthly ratios.
            q1.setTsRatio(q1.initTsRatio(ControlTypeEnum.PERCENTAGE.getKey(), impotGs));
        } else {
            q1.setTsRatio("-");
        }
        q1.setAvailable(m1.getAvailable().add(m2.getAvailable()).add(m3.getAvailable()));
        q1.setControl(m1.getControl().add(m2.getControl()).add(m3.getControl()));
        q1.setActualApproved(m1.getActualApproved().add(m2.getActualApproved()).add(m3.getActualApproved()));
        q1.setActualNotApproved(m1.getActualNotApproved().add(m2.getActualNotApproved()).add(m3.getActualNotApproved()));
        q1.setActualVsAvailable(m1.getActualVsAvailable().add(m2.getActualVsAvailable()).add(m3.getActualVsAvailable()));
        return q1;
    }

    /**
     * Same steps as getQ1 over m4 to m6, with m4 deciding the ratio.
     */
    public RowBaseData getQ2() {
        RowBaseData q2 = new RowBaseData();
        q2.setAc(m4.getAc().add(m5.getAc()).add(m6.getAc()));
        if(!"-".equals(m4.getTsRatio())) {
            BigDecimal impotGs = m4.getImportGs().add(m5.getImportGs()).add(m6.getImportGs());
            q2.setImportGs(impotGs);
            q2.setTsRatio(q2.initTsRatio(ControlTypeEnum.PERCENTAGE.getKey(), impotGs));
        } else {
            q2.setTsRatio("-");
        }
        q2.setAvailable(m4.getAvailable().add(m5.getAvailable()).add(m6.getAvailable()));
        q2.setControl(m4.getControl().add(m5.getControl()).add(m6.getControl()));
        q2.setActualApproved(m4.getActualApproved().add(m5.getActualApproved()).add(m6.getActualApproved()));
        q2.setActualNotApproved(m4.getActualNotApproved().add(m5.getActualNotApproved()).add(m6.getActualNotApproved()));
        q2.setActualVsAvailable(m4.getActualVsAvailable().add(m5.getActualVsAvailable()).add(m6.getActualVsAvailable()));
        return q2;
    }

    /**
     * Same steps as getQ1 over m7 to m9, with m7 deciding the ratio.
     */
    public RowBaseData getQ3() {
        RowBaseData q3 = new RowBaseData();
        q3.setAc(m7.getAc().add(m8.getAc()).add(m9.getAc()));
        if(!"-".equals(m7.getTsRatio())) {
            BigDecimal impotGs = m7.getImportGs().add(m8.getImportGs()).add(m9.getImportGs());
            q3.setImportGs(impotGs);
            q3.setTsRatio(q3.initTsRatio(ControlTypeEnum.PERCENTAGE.getKey(), impotGs));
        } else {
            q3.setTsRatio("-");
        }
        q3.setAvailable(m7.getAvailable().add(m8.getAvailable()).add(m9.getAvailable()));
        q3.setControl(m7.getControl().add(m8.getControl()).add(m9.getControl()));
        q3.setActualApproved(m7.getActualApproved().add(m8.getActualApproved()).add(m9.getActualApproved()));
        q3.setActualNotApproved(m7.getActualNotApproved().add(m8.getActualNotApproved()).add(m9.getActualNotApproved()));
        q3.setActualVsAvailable(m7.getActualVsAvailable().add(m8.getActualVsAvailable()).add(m9.getActualVsAvailable()));
        return q3;
    }

    /**
     * Same steps as getQ1 over m10 to m12, with m10 deciding the ratio.
     */
    public RowBaseData getQ4() {
        RowBaseData q4 = new RowBaseData();
        q4.setAc(m10.getAc().add(m11.getAc()).add(m12.getAc()));
        if(!"-".equals(m10.getTsRatio())) {
            BigDecimal impotGs = m10.getImportGs().add(m11.getImportGs()).add(m12.getImportGs());
            q4.setImportGs(impotGs);
            q4.setTsRatio(q4.initTsRatio(ControlTypeEnum.PERCENTAGE.getKey(), impotGs));
        } else {
            q4.setTsRatio("-");
        }
        q4.setAvailable(m10.getAvailable().add(m11.getAvailable()).add(m12.getAvailable()));
        q4.setControl(m10.getControl().add(m11.getControl()).add(m12.getControl()));
        q4.setActualApproved(m10.getActualApproved().add(m11.getActualApproved()).add(m12.getActualApproved()));
        q4.setActualNotApproved(m10.getActualNotApproved().add(m11.getActualNotApproved()).add(m12.getActualNotApproved()));
        q4.setActualVsAvailable(m10.getActualVsAvailable().add(m11.getActualVsAvailable()).add(m12.getActualVsAvailable()));
        return q4;
    }

    /**
     * Fills only ac, importGs and tsRatio. Each call rebuilds all four quarters.
     */
    public RowBaseData getYear() {
        RowBaseData year = new RowBaseData();
        // AC is totalled through the quarter getters, so it equals the sum of all twelve months.
        // With each month at 10, each quarter is 30 and the year is 120.
        year.setAc(getQ1().getAc().add(getQ2().getAc()).add(getQ3().getAc()).add(getQ4().getAc()));
        // As in the quarters, m1 alone decides whether the year gets a ratio or "-". The ratio is
        // computed from the twelve-month import GS sum.
        if(!"-".equals(getM1().getTsRatio())) {
            BigDecimal impotGs = getM1().getImportGs().add(getM2().getImportGs())
                    .add(getM3().getImportGs()).add(getM4().getImportGs()).add(getM5().getImportGs())
                    .add(getM6().getImportGs()).add(getM7().getImportGs()).add(getM8().getImportGs())
                    .add(getM9().getImportGs()).add(getM10().getImportGs()).add(getM11().getImportGs())
                    .add(getM12().getImportGs());
            year.setImportGs(impotGs);
            year.setTsRatio(year.initTsRatio(ControlTypeEnum.PERCENTAGE.getKey(), impotGs));
        } else {
            year.setTsRatio("-");
        }
        return year;
    }
}
