/*
 * Holds the report's TargetAchievementDTO entries under content, read through getContent; the list
 * is null until the field is filled.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.TargetAchievementDTO;

import java.util.List;

public class TargetAchievementReportResponseData {

    private List<TargetAchievementDTO> content;

    public List<TargetAchievementDTO> getContent() {
        return content;
    }
}
