/*
 * A notice prepared for display: its title, description, image URL, attached files and author,
 * each exposed by a getter only. Two nested static classes hold the author's name and code and
 * each attachment's URL; because they are static, they keep no link to an enclosing notice.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;
import java.util.List;

/** One notice with its text, image, attached files and author. */
public class MyNoticeDTO implements Serializable {

    private Long id;
    private String title;
    private String description;
    private String imageUrl;
    /**
     * Nothing here initialises this list, so it may be null; check it before iterating.
     */
    private List<NoticeFilesDto> noticeFiles;
    private UserDTO userDTO;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<NoticeFilesDto> getNoticeFiles() {
        return noticeFiles;
    }

    public UserDTO getUserDTO() {
        return userDTO;
    }

    /** The notice's author. */
    public static class UserDTO implements Serializable {
        private String name;
        private String code;

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * One attachment, given only by its URL in filerUrl.
     */
    public static class NoticeFilesDto implements Serializable {
        private String filerUrl;

        public String getFilerUrl() {
            return filerUrl;
        }
    }
}
