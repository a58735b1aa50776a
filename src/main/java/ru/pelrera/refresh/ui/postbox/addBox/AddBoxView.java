/*
 * Callbacks the add-box presenter uses to drive its screen: titles, step progress, moves to each
 * wizard stage, and closing.
 */
package ru.pelrera.refresh.ui.postbox.addBox;

import ru.pelrera.refresh.base.MvpView;
import ru.pelrera.refresh.model.Postbox;

public interface AddBoxView extends MvpView {

    void updateTitle(String title);

    /**
     * width is the progress width, which the presenter computes as index times 200.
     */
    void updateStep(int index, int width);

    void stepUp();

    void inputPhone();

    void phoneDone(String phone, String firstName, String lastName);

    void chosePostbox();

    void uploadData();

    void closeView(String msg);

    void fin();

    void chosenPostBox(Postbox postBox);

    void addAnotherBox();

    void showBarcode();

    void inputBoxNumber();

    void boxNumberDone(String code);

}
