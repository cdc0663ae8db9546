package unnamed;

import android.app.PictureInPictureParams;

import androidx.annotation.RequiresApi;

@RequiresApi(26)
public class PipParamsFactory {

    public static PictureInPictureParams.Builder createBuilder() {
        return new PictureInPictureParams.Builder();
    }
}
