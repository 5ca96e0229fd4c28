package y7;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.microservice.FridgeDto;

import model.ImageUpload;

/**
 * The fridge form: the retailer, the serial and the details the form binds, the fridge the serial
 * check found (null for a new serial) and the photo picked for upload.
 */
public class FridgeViewModel extends ViewModel {

    private final MutableLiveData<CustomerDTO> customer = new MutableLiveData<>();
    private final MutableLiveData<String> serial = new MutableLiveData<>();
    private final MutableLiveData<String> brand = new MutableLiveData<>();
    private final MutableLiveData<String> model = new MutableLiveData<>();
    private final MutableLiveData<String> size = new MutableLiveData<>();
    private final MutableLiveData<Integer> purchaseYear = new MutableLiveData<>();
    private final MutableLiveData<FridgeDto> fridge = new MutableLiveData<>();
    private ImageUpload upload;

    public LiveData<CustomerDTO> getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerDTO customer) {
        this.customer.setValue(customer);
    }

    public MutableLiveData<String> getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial.setValue(serial);
    }

    public MutableLiveData<String> getBrand() {
        return brand;
    }

    public MutableLiveData<String> getModel() {
        return model;
    }

    public MutableLiveData<String> getSize() {
        return size;
    }

    public LiveData<Integer> getPurchaseYear() {
        return purchaseYear;
    }

    public void setPurchaseYear(int year) {
        purchaseYear.setValue(year);
    }

    public LiveData<FridgeDto> getFridge() {
        return fridge;
    }

    public void setFridge(FridgeDto fridge) {
        this.fridge.setValue(fridge);
    }

    /** A fridge the server knows fills the form with its details; a new serial (null) leaves the form as it is. */
    public void setLoadedFridge(FridgeDto loaded) {
        if (loaded == null) return;
        brand.setValue(loaded.getBrand());
        model.setValue(loaded.getModel());
        size.setValue(loaded.getSize());
        purchaseYear.setValue(loaded.getPurchaseYear());
    }

    public ImageUpload getUpload() {
        return upload;
    }

    public void setUpload(ImageUpload upload) {
        this.upload = upload;
    }
}
