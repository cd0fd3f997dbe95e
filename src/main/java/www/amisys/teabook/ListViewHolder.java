/*
 * Package-visible references to one list row's views, plus the text watcher currently attached to
 * its quantity field.
 */
package www.amisys.teabook;

import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ListViewHolder {
    TextView tvProductName;
    TextView tvPrice;
    TextView tvTotal;
    ImageView imgview1;
    EditText edTextQuantity;
    Button btnPlus;
    Button btnMinus;
    TextWatcher quantityWatcher;
}
