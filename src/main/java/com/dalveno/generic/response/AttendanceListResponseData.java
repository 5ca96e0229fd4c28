/*
 * Wraps the user attendance records under content. The setter stores the list reference and the
 * getter returns that same reference, with no copy, so callers share one list.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.UserAttendanceDTO;

import java.io.Serializable;
import java.util.List;

/** The attendance records found. */
public class AttendanceListResponseData implements Serializable {

    private List<UserAttendanceDTO> content;

    public List<UserAttendanceDTO> getContent() {
        return content;
    }

    public void setContent(List<UserAttendanceDTO> content) {
        this.content = content;
    }
}
