/*
 * Holds a fiscal period's date range, day count and fiscal codes; getKey builds a grouping key by
 * appending the code for the chosen dimension to the fiscal year code.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.dataCenter.enums.TimeDimension;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CalendarInfoVO {

    private LocalDate maxDate;

    private LocalDate minDate;

    private Integer totalDays;

    private String fiscalYearCode;

    private String fiscalHalfYearCode;

    private String fiscalMonthCode;

    private String fiscalQuarterCode;

    private String fiscalWeekCode;

    public String getKey(TimeDimension timeDimension) {
        String key;
        // A null timeDimension makes this switch throw NullPointerException, and a null code is
        // appended as the text "null".
        switch (timeDimension) {
            case YEAR:
                key = this.getFiscalYearCode() + this.getFiscalYearCode();
                break;
            case HALF_YEAR:
                key = this.getFiscalYearCode() + this.getFiscalHalfYearCode();
                break;
            case QUARTER:
                key = this.getFiscalYearCode() + this.getFiscalQuarterCode();
                break;
            case MONTH:
                // The month code is not zero-padded here, so year "A" with month "3" gives "A3".
                key = this.getFiscalYearCode() + this.getFiscalMonthCode();
                break;
            // Any other dimension constant keys on the fiscal week code.
            default:
                key = this.getFiscalYearCode() + this.getFiscalWeekCode();
                break;
        }
        return key;
    }

}
