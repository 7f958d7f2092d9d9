/*
 * Builds the keyboard and toolbar actions for the batch editing card and wires its image viewer.
 * initActions creates every KeyAction, adds each one to allActions in a fixed order, and registers
 * it in the component's ActionMap under its id. registerInputMap then walks the same list and maps
 * each action's key stroke to that id, so a key press is resolved in two steps: key stroke to id,
 * then id to action. initActions must run before registerInputMap, because the input map is built
 * only from whatever allActions holds at that moment. setupImageViewer links zoom and fit changes
 * in the viewer back to the card's sizing buttons.
 */
package oracle.oddc.client;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import oracle.fieldedit.FieldListener;
import oracle.odc.imageviewer.ImageViewer;
import oracle.odc.menubutton.MenuButton;
import oracle.oddc.client.action.KeyAction;
import oracle.oddc.client.help.HelpConstants;
import oracle.oddc.client.listener.BatchInfoPanelListener;
import oracle.oddc.client.viewer.ScriptedTool;

/**
 * Batch editing card that also acts as a field, batch info panel, action and vetoable change
 * listener. The actions declared here all delegate to handler methods of this class.
 */
public class BatchEditForm extends CardPanel
  implements FieldListener, BatchInfoPanelListener, ActionListener, HelpConstants, VetoableChangeListener {

  //----------------------
  // Instance Variables

  // GUI Components

  private MenuButton mbtnRelease;

  /**
   * Created when the instance is constructed, so the viewer exists before setupImageViewer
   * attaches its tool and listener.
   */
  private ImageViewer imageViewer = new ImageViewer();


  // Actions

  private transient KeyAction deleteBatchAction;
  /**
   * The action fields are transient, so serialization skips them. After an instance is
   * deserialized they are null until initActions runs again.
   */
  private transient KeyAction releaseBatchAction;
  private transient KeyAction unlockBatchAction;
  private transient KeyAction displayBatchErrorsAction;
  private transient KeyAction appendPagesAction;
  private transient KeyAction helpAction;
  private transient KeyAction captureAction;
  private transient KeyAction deletePagesAction;
  private transient KeyAction nextDocumentAction;
  private transient KeyAction previousDocumentAction;
  private transient KeyAction zoomInAction;
  private transient KeyAction zoomOutAction;
  private transient KeyAction fitToWindowAction;
  private transient KeyAction rotateRightAction;
  private transient KeyAction databaseLookupAction;
  private transient KeyAction focusGoToPageAction;
  private transient KeyAction nextPageAction;
  private transient KeyAction previousPageAction;
  private transient KeyAction refreshBatchesAction;
  private transient KeyAction batchSearchAction;
  private transient KeyAction selectCaptureSourceAction;
  private transient KeyAction newDocumentAction;
  private transient KeyAction removeDocumentAction;
  private transient KeyAction printAction;
  private transient KeyAction showInfoAction;
  private transient KeyAction captureSettingsAction;
  private transient KeyAction launchInAppAction;
  private transient KeyAction findDocumentAction;
  private transient KeyAction duplicateDocumentAction;
  private transient KeyAction selectReleaseAction;

  private transient KeyAction cutPageAction;
  private transient KeyAction copyPageAction;
  private transient KeyAction pastePageBeforeAction;
  private transient KeyAction pastePageAfterAction;
  private transient KeyAction deletePagesPopupAction;

  private transient KeyAction copyDocMetadataAction;
  private transient KeyAction pasteDocMetadataAction;
  private transient KeyAction clearDocMetadataAction;

  /**
   * Holds every action that initActions builds, in creation order. Both the ActionMap and the
   * InputMap are filled from this list, so an action that is never added here gets neither an id
   * entry nor a key binding.
   */
  private List<KeyAction> allActions = new ArrayList<KeyAction>();

  /**
   * Starts false. While it is true, the next and previous page actions move through attachment
   * pages instead of the batch's own pages.
   */
  private boolean showingDocumentAttachment = false;

  //----------------------
  // Setup Methods

  public ImageViewer getImageViewer() {
    return imageViewer;
  }

  /**
   * Inits the image viewer.
   */
  private void setupImageViewer() {
    // Hands right mouse button handling in the viewer to a ScriptedTool.
    imageViewer.setRightMouseButtonTool(new ScriptedTool());
    imageViewer.addPropertyChangeListener(
      new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
          String prop = evt.getPropertyName();
          // Only changes to the "fitMode" and "zoom" properties refresh the sizing buttons. Any
          // other viewer property change is ignored here.
          if (prop.equals("fitMode") ||
            prop.equals("zoom")) {
            updateImageSizingButtons();
          }
        }
      });
  }

  /**
   * Inits actions specific to this card, will be bound to key through InputMap.
   */
  private void initActions() {
    // Emptied first so that calling initActions again replaces the list instead of adding a second
    // copy of every action.
    allActions.clear();
    // The modifiers are joined with +, which gives the same value as a bitwise OR because the two
    // masks are separate bits. Here that means Ctrl+Alt+A. Each icon is loaded eagerly through
    // getResource, so every image path used in this method must be present on the class path when
    // initActions runs.
    appendPagesAction = new KeyAction("append pages",
                                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pagearrowright_16_ena.png")),
                                      KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK + KeyEvent.ALT_DOWN_MASK),
                                      ResourceManager.getString("TT_APPEND")) {
      public void actionPerformed(ActionEvent evt) {
        btnAppendActionPerformed();
      }
    };
    allActions.add(appendPagesAction);
    
    // Bound to F10 with no modifiers. The unlock action below uses the same key stroke, which
    // matters when the input map is built.
    releaseBatchAction =
        new KeyAction("release batch", null, KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0),
                               ResourceManager.getString("TT_RELEASE"),
                               ResourceManager.getString("TT_RELEASE")) {
      public void actionPerformed(ActionEvent e) {
        releaseBatchActionPerformed();
      }
    };
    allActions.add(releaseBatchAction);
    
    // Uses the same F10 key stroke and the same releaseBatchActionPerformed handler as the release
    // action. registerInputMap puts bindings in list order, so this later entry replaces the
    // earlier F10 binding and F10 resolves to the "unlock batch" id. Either id ends up running the
    // same handler.
    unlockBatchAction =
        new KeyAction("unlock batch", null, KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0),
                               ResourceManager.getString("TT_UNLOCKBATCH"),
                               ResourceManager.getString("TT_UNLOCKBATCH")) {
      public void actionPerformed(ActionEvent e) {
        releaseBatchActionPerformed();
      }
    };
    allActions.add(unlockBatchAction);
    // Has no key stroke, so this action is reached through its id or a control that uses it, not
    // through a key binding.
    deleteBatchAction =
      new KeyAction("delete batch",
                    new ImageIcon(getClass().getResource("/oracle/oddc/client/func_x_16_ena.png")),
                    null, ResourceManager.getString("BTN_DELETEBATCH"),
                    ResourceManager.getString("BTN_DELETEBATCH")) {
      public void actionPerformed(ActionEvent e) {
        deleteBatchActionPerformed();
      }
    };
    allActions.add(deleteBatchAction);
    displayBatchErrorsAction =
      new KeyAction("display batch errors",
                    new ImageIcon(getClass().getResource("/oracle/oddc/client/func_warning_16_ena.png")),
                    null, ResourceManager.getString("BTN_DISPLAYBATCHERRORS"),
                    ResourceManager.getString("BTN_DISPLAYBATCHERRORS")) {
      public void actionPerformed(ActionEvent e) {
        displayBatchErrors();
      }
    };
    allActions.add(displayBatchErrorsAction);
    helpAction =
      new KeyAction("help",
                    new ImageIcon(getClass().getResource("/oracle/oddc/client/func_helptopics_16_ena.png")),
                    KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
                    ResourceManager.getString("TT_HELP")) {
      public void actionPerformed(ActionEvent e) {
          // Opens help at a fixed topic string. The value is passed through unchanged.
          CaptureStateManager.showHelp("a_what_is_client.htm-BEIFHDJH");
      }
    };
    allActions.add(helpAction);
    captureAction =
        new KeyAction("capture",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_scan_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0),
                      ResourceManager.getString("TT_CAPTURE")) {
            public void actionPerformed(ActionEvent e) {
              btnScanBatchActionPerformed();
            }
          };
    allActions.add(captureAction);
    // Ctrl+D. removeDocumentAction uses Ctrl+Alt+D and clearDocMetadataAction uses Ctrl+Shift+D,
    // so the three are told apart only by their modifier keys.
    deletePagesAction =
        new KeyAction("delete pages",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_paperx_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK),
                      ResourceManager.getString("TT_DELETEPAGE")) {
            public void actionPerformed(ActionEvent evt) {
              btnDeletePageActionPerformed();
            }
          };
    allActions.add(deletePagesAction);
    zoomInAction =
        new KeyAction("zoom in",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_zoomin_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK),
                      ResourceManager.getString("TT_ZOOMIN")) {
            public void actionPerformed(ActionEvent evt) {
              btnZoomInActionPerformed();
            }
          };
    allActions.add(zoomInAction);
    zoomOutAction =
        new KeyAction("zoom out",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_zoomout_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK),
                      ResourceManager.getString("TT_ZOOMOUT")) {
            public void actionPerformed(ActionEvent evt) {
              btnZoomOutActionPerformed();
            }
          };
    allActions.add(zoomOutAction);
    fitToWindowAction =
        new KeyAction("fit to window",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowquad_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK),
                      ResourceManager.getString("TT_FIT")) {
            public void actionPerformed(ActionEvent evt) {
              // Reuses the general fitting handler and passes the window fit mode. The change to
              // "fitMode" then reaches updateImageSizingButtons through the viewer listener.
              fitToActionPerformed(ImageViewer.FitMode.TO_WINDOW);
            }
          };
    allActions.add(fitToWindowAction);
    rotateRightAction =
        new KeyAction("rotate right",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papersarrowdownright_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK),
                      ResourceManager.getString("TT_ROTATERIGHT")) {
            public void actionPerformed(ActionEvent evt) {
              btnRotateRightActionPerformed();
            }
          };
    allActions.add(rotateRightAction);
    databaseLookupAction =
        new KeyAction("database lookup",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_dbmagnifyingglass_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK),
                      ResourceManager.getString("TT_DBLOOKUP")) {
            public void actionPerformed(ActionEvent evt) {
              btnDBLookupActionPerformed();
            }
          };
    allActions.add(databaseLookupAction);

    refreshBatchesAction =
        new KeyAction("refresh batches",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowcircleline_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0),
                      ResourceManager.getString("BTN_REFRESHBATCHES")) {
            public void actionPerformed(ActionEvent evt) {
              // Deferred with invokeLater so the work runs after dispatch of the current key or
              // button event has finished on the event thread.
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  // If triggerFieldLostFocus returns false, the refresh is abandoned and nothing
                  // is validated or saved.
                  if (!triggerFieldLostFocus()) {
                    return;
                  }
                  // The refresh happens only after the current field validates and the document is
                  // saved. If validation or saving reports false, the batches are left as they
                  // are.
                  if (validateFieldAndSaveDocument()) {
                    refreshBatches(true);
                  }
                }
              });
            }
          };
    allActions.add(refreshBatchesAction);
    batchSearchAction =
        new KeyAction("batch search",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_magnifyingglass_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0),
                      ResourceManager.getString("BTN_SEARCH")) {
            public void actionPerformed(ActionEvent evt) {
              // Also deferred to a later turn of the event thread, like the refresh action. Unlike
              // that action, it does not validate or save the current field first.
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  btnSearchActionPerformed();
                }
              });
            }
          };
    allActions.add(batchSearchAction);

    newDocumentAction =
        new KeyAction("new document",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pageasterisk_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK),
                      ResourceManager.getString("TT_NEWDOC")) {
            public void actionPerformed(ActionEvent evt) {
              // The new document key (Ctrl+E) is handled by splitDocument.
              splitDocument();
            }
          };
    allActions.add(newDocumentAction);
    removeDocumentAction =
        new KeyAction("remove document",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papersx_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.ALT_DOWN_MASK + KeyEvent.CTRL_DOWN_MASK),
                      ResourceManager.getString("TT_REMOVEDOC")) {
            public void actionPerformed(ActionEvent evt) {
              // Passes true to deleteOrRemoveDoc. Only the remove variant is wired to a key here.
              deleteOrRemoveDoc(true);
            }
          };
    allActions.add(removeDocumentAction);
    duplicateDocumentAction =
        new KeyAction("copy document",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_papers_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK),
                      ResourceManager.getString("TT_DUPLICATEDOC_OR_PAGE"),
                      ResourceManager.getString("TT_DUPLICATEDOC_OR_PAGE")) {
            public void actionPerformed(ActionEvent evt) {
              duplicateDocument();
            }
          };
    allActions.add(duplicateDocumentAction);
    // Has no key stroke, like showInfoAction and launchInAppAction, so these are reached only
    // through their ids.
    printAction =
        new KeyAction("print",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_print_16_ena.png")), null,
                      ResourceManager.getString("TT_PRINT")) {
            public void actionPerformed(ActionEvent e) {
              printCurrentPage();
            }
          };
    allActions.add(printAction);
    showInfoAction =
      new KeyAction("show info", new ImageIcon(getClass().getResource("/oracle/oddc/client/func_info_16_ena.png")), null,
                             ResourceManager.getString("TT_SHOWINFO")) {
        public void actionPerformed(ActionEvent e) {
          showPageInfo();
        }
      };
    allActions.add(showInfoAction);
    captureSettingsAction =
      new KeyAction("capture settings",
                    new ImageIcon(getClass().getResource("/oracle/oddc/client/func_wrenchdriver_16_ena.png")),
                    KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK),
                    ResourceManager.getString("BTN_SCANSETUP")) {
      public void actionPerformed(ActionEvent e) {
        btnScanBatchSetupActionPerformed();
      }
    };
    allActions.add(captureSettingsAction);
    // Ctrl+Alt+S opens the capture source popup, while plain Ctrl+S opens the capture settings
    // above.
    selectCaptureSourceAction =
      new KeyAction("select capture source", null,
                    KeyStroke.getKeyStroke(KeyEvent.VK_S,
                                         KeyEvent.ALT_DOWN_MASK + KeyEvent.CTRL_DOWN_MASK),
                    ResourceManager.getString("BTN_CAPTURESOURCE")) {
      public void actionPerformed(ActionEvent e) {
        displayPopupMenu();
      }
    };
    allActions.add(selectCaptureSourceAction);
    // Ctrl+Alt+R opens the release button's popup, while plain Ctrl+R rotates the page.
    selectReleaseAction =
      new KeyAction("select release process", null,
                    KeyStroke.getKeyStroke(KeyEvent.VK_R,
                                         KeyEvent.ALT_DOWN_MASK + KeyEvent.CTRL_DOWN_MASK),
                    ResourceManager.getString("BTN_RELEASE")) {
      public void actionPerformed(ActionEvent e) {
        // mbtnRelease is not assigned in initActions, so it must already refer to a button by the
        // time this action fires.
        mbtnRelease.showPopupMenu();
      }
    };
    allActions.add(selectReleaseAction);

    // Next and previous document use Ctrl+Alt+N and Ctrl+Alt+P, while plain Ctrl+N and Ctrl+P move
    // between pages. These two actions are built without a tooltip string.
    nextDocumentAction =
        new KeyAction("next document", null,
                      KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.ALT_DOWN_MASK + KeyEvent.CTRL_DOWN_MASK),
                      null) {
            public void actionPerformed(ActionEvent e) {
              gotoNextDocument();
            }
          };
    allActions.add(nextDocumentAction);
    previousDocumentAction =
        new KeyAction("previous document", null,
                      KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.ALT_DOWN_MASK + KeyEvent.CTRL_DOWN_MASK),
                      null) {
            public void actionPerformed(ActionEvent e) {
              gotoPreviousDocument();
            }
          };
    allActions.add(previousDocumentAction);
    focusGoToPageAction =
        new KeyAction("focus go to page", null,
                      KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK),
                      ResourceManager.getString("TT_GOTOPAGE")) {
            public void actionPerformed(ActionEvent e) {
              focusGoToPageActionPerformed();
            }
          };
    allActions.add(focusGoToPageAction);
    nextPageAction =
      new KeyAction("next page", null,
                    KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK),
                    ResourceManager.getString("TT_NEXTPAGE")) {
      // Page navigation branches on showingDocumentAttachment at the moment the key is pressed,
      // not when the action was built.
      public void actionPerformed(ActionEvent e) {
        // if an attachment is displayed, the next/previous controls change the
        // attached document at hand.                
        if(showingDocumentAttachment){
          gotoNextAttachmentPage();
        } else {
          gotoNextPage();
        }
      }
    };
    allActions.add(nextPageAction);
    previousPageAction =
      new KeyAction("previous page", null,
                    KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK),
                    ResourceManager.getString("TT_PREVPAGE")) {
      public void actionPerformed(ActionEvent e) {
        // if an attachment is displayed, the next/previous controls change the
        // attached document at hand.
        if(showingDocumentAttachment){
          gotoPreviousAttachmentPage();
        } else {
          gotoPreviousPage();
        }
      }
    };
    allActions.add(previousPageAction);

    launchInAppAction =
        new KeyAction("launch app", new ImageIcon(getClass().getResource("/oracle/oddc/client/func_arrowbox_16_ena.png")),
                               null, ResourceManager.getString("TT_LAUNCHAPP"),
                               ResourceManager.getString("TT_LAUNCHAPP")) {
      public void actionPerformed(ActionEvent e) {
        launchInAppActionPerformed();
      }
    };
    allActions.add(launchInAppAction);
    findDocumentAction =
        new KeyAction("find document",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pagemagnifyingglass_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK),
                      ResourceManager.getString("TT_FINDDOCUMENT"),
                      ResourceManager.getString("TT_FINDDOCUMENT")) {
            public void actionPerformed(ActionEvent e) {
              findDocumentActionPerformed();
            }
          };
    allActions.add(findDocumentAction);

    // The page clipboard actions (cut, copy, paste before, paste after, delete) are built with no
    // icon and no key stroke. They are reached through their ids, which are plain words such as
    // "Cut".
    cutPageAction =
        new KeyAction("Cut", null, null, ResourceManager.getString("TT_CUTPAGE"),
                      ResourceManager.getString("TT_CUTPAGE")) {
          public void actionPerformed(ActionEvent e) {
            cutPageActionPerformed();
          }
        };
    allActions.add(cutPageAction);
    copyPageAction =
        new KeyAction("Copy", null, null, ResourceManager.getString("TT_COPYPAGE"),
                      ResourceManager.getString("TT_COPYPAGE")) {
          public void actionPerformed(ActionEvent e) {
            copyPageActionPerformed();
          }
        };
    allActions.add(copyPageAction);
    pastePageBeforeAction =
        new KeyAction("Paste Before", null, null, ResourceManager.getString("TT_PASTEPAGEBEFORE"),
                      ResourceManager.getString("TT_PASTEPAGEBEFORE")) {
          public void actionPerformed(ActionEvent e) {
            // false pastes before the current page and true pastes after it, so this one flag
            // tells the two paste actions apart.
            pastePageActionPerformed(false);
          }
        };
    allActions.add(pastePageBeforeAction);
    pastePageAfterAction =
        new KeyAction("Paste After", null, null, ResourceManager.getString("TT_PASTEPAGEAFTER"),
                      ResourceManager.getString("TT_PASTEPAGEAFTER")) {
          public void actionPerformed(ActionEvent e) {
            pastePageActionPerformed(true);
          }
        };
    allActions.add(pastePageAfterAction);
    deletePagesPopupAction =
        new KeyAction("Delete", null, null, ResourceManager.getString("TT_DELETEPAGES"),
                      ResourceManager.getString("TT_DELETEPAGES")) {
          public void actionPerformed(ActionEvent evt) {
            // Shares its handler with deletePagesAction. It has a separate id, no key stroke and
            // different tooltip text.
            btnDeletePageActionPerformed();
          }
        };
    allActions.add(deletePagesPopupAction);

    // Uses the older SHIFT_MASK and CTRL_MASK constants, while the other actions use the
    // _DOWN_MASK forms. KeyStroke accepts both kinds, and the result here is Ctrl+Shift+C.
    copyDocMetadataAction =
        new KeyAction("Copy Doc Metadata",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_clipboard_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.SHIFT_MASK +
                          InputEvent.CTRL_MASK),
                      ResourceManager.getString("TT_COPYDOCMETADATAS"),                    
                      ResourceManager.getString("TT_COPYDOCMETADATAS")) {
            public void actionPerformed(ActionEvent evt) {
              copyDocMetadataActionPerformed();
            }
          };
    allActions.add(copyDocMetadataAction);
    pasteDocMetadataAction =
        new KeyAction("Paste Doc Metadata",
                      new ImageIcon(getClass().getResource("/oracle/oddc/client/func_twopagesarrow_16_ena.png")),
                      KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.SHIFT_MASK +
                        InputEvent.CTRL_MASK),
                      ResourceManager.getString("TT_PASTEDOCMETADATAS"),                            
                      ResourceManager.getString("TT_PASTEDOCMETADATAS")) {
            public void actionPerformed(ActionEvent evt) {
              pasteDocMetadataActionPerformed();
            }
          };
    allActions.add(pasteDocMetadataAction);
    clearDocMetadataAction =
      new KeyAction("Clear Doc Metadata",
                    new ImageIcon(getClass().getResource("/oracle/oddc/client/func_pencilline_16_ena.png")),
                    KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.SHIFT_MASK +
                      InputEvent.CTRL_MASK),
                    ResourceManager.getString("TT_CLEARDOCMETADATAS"),
                    ResourceManager.getString("TT_CLEARDOCMETADATAS")) {
      public void actionPerformed(ActionEvent evt) {
        clearDocMetadataActionPerformed();
      }
    };
    allActions.add(clearDocMetadataAction);        
    
    // ---------------------------- Bind actions to ActionMap 
    ActionMap am = getActionMap();

    // Registers each action in the ActionMap under its id, which is also the key that
    // registerInputMap stores. If two actions shared an id, the later one would replace the
    // earlier one here.
    for (KeyAction action : allActions) {
      am.put(action.getId(), action);
    }

  }

  /**
   * Rebuilds the window-level key bindings from allActions. It depends on initActions having
   * filled that list first; with an empty list the map is only cleared.
   */
  private void registerInputMap() {
    // WHEN_IN_FOCUSED_WINDOW makes the bindings fire whenever any component in the containing
    // window has focus, not only when this card has focus.
    InputMap im = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    // Cleared first so that bindings left from an earlier call do not stay active alongside the
    // new ones.
    im.clear();
    
    for (KeyAction action : allActions) {
      // Maps the key stroke to the id, and the ActionMap then maps that id to the action. When two
      // actions share a key stroke, the one later in allActions wins, as F10 shows.
      im.put(action.getKeyStroke(), action.getId());
    }
  }
}
