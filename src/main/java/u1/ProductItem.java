/*
 * Adds to the shared product base an image URL and a campaign text for the order grid; both are
 * plain strings with setters and start out null.
 */
package u1;

import com.dalveno.generic.dto.ProductBaseDTO;

/** A product as the order grid shows it. */
public class ProductItem extends ProductBaseDTO {

    private String imageUrl;

    private String campaignInfo;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCampaignInfo() {
        return campaignInfo;
    }

    public void setCampaignInfo(String campaignInfo) {
        this.campaignInfo = campaignInfo;
    }
}
