package com.dalveno.generic.dto;

/**
 * One day's TA/DA claim of a field-force member: the date, the travel (TA) and daily (DA)
 * allowances, the market, and who forwarded and approved it when (the forward state in ForwardDTO).
 */
public class DailyTaDaClaimDTO extends ForwardDTO {

    private Long id;
    private String claimDate;
    private String status;
    private UserDTO user;
    private MarketDTO market;
    private Double ta;
    private Double da;
    private UserDTO forwardedBy;
    private String forwardedAt;
    private UserDTO approvedBy;
    private String approvedAt;

    public Long getId() {
        return id;
    }

    public String getClaimDate() {
        return claimDate;
    }

    public String getStatus() {
        return status;
    }

    public UserDTO getUser() {
        return user;
    }

    public MarketDTO getMarket() {
        return market;
    }

    public Double getTA() {
        return ta;
    }

    public Double getDA() {
        return da;
    }

    public UserDTO getForwardedBy() {
        return forwardedBy;
    }

    public String getForwardedAt() {
        return forwardedAt;
    }

    public UserDTO getApprovedBy() {
        return approvedBy;
    }

    public String getApprovedAt() {
        return approvedAt;
    }
}
