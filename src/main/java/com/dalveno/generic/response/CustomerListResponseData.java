package com.dalveno.generic.response;

import com.dalveno.generic.dto.microservice.MyRetailerListDto;

import java.util.List;

/** The customers of one page, and where that page stands (number counts from 1). */
public class CustomerListResponseData {

    private List<MyRetailerListDto> content;
    private Page page;

    public List<MyRetailerListDto> getContent() {
        return content;
    }

    public Page getPage() {
        return page;
    }

    public static class Page {
        private int number;
        private int totalPages;

        public int getNumber() {
            return number;
        }

        public int getTotalPages() {
            return totalPages;
        }
    }
}
