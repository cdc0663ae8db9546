// Stand-in for br.com.dina.ui.widget.UIButton (UITableView library): only its type is used.
package br.com.dina.ui.widget;

public class UIButton {
}
