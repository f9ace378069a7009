// Stand-in for the faces part of the host, the FacesContext that the portlet
// bridge gives the wizard's beans: its external context answers the portlet
// request, it keeps the messages added, and its view root has the request's
// locale.
package host;

import java.util.ArrayList;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.ExternalContextWrapper;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextWrapper;
import javax.portlet.PortletRequest;

public class HostFaces extends FacesContextWrapper {

	public HostFaces(final PortletRequest portletRequest) {
		_externalContext = new ExternalContextWrapper() {

			@Override
			public Object getRequest() {
				return portletRequest;
			}

			@Override
			public ExternalContext getWrapped() {
				return null;
			}

		};

		_viewRoot.setLocale(portletRequest.getLocale());

		setCurrentInstance(this);
	}

	@Override
	public void addMessage(String clientId, FacesMessage message) {
		_messages.add(message);
	}

	@Override
	public ExternalContext getExternalContext() {
		return _externalContext;
	}

	@Override
	public List<FacesMessage> getMessageList() {
		return _messages;
	}

	@Override
	public UIViewRoot getViewRoot() {
		return _viewRoot;
	}

	@Override
	public FacesContext getWrapped() {
		return null;
	}

	private final ExternalContext _externalContext;
	private final List<FacesMessage> _messages = new ArrayList<FacesMessage>();
	private final UIViewRoot _viewRoot = new UIViewRoot();

}
